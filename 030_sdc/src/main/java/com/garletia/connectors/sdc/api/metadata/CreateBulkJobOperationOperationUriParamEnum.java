package com.garletia.connectors.sdc.api.metadata;

/**
 * Operations a bulk job runs; the body carries the constant's name, which is what the API expects.
 */
public enum CreateBulkJobOperationOperationUriParamEnum {
  upsert, delete
}
