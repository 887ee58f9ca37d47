package com.garletia.connectors.sdc.api.metadata;

/**
 * States a bulk job can be moved to; the body carries the constant's name.
 */
public enum UpdateBulkOperationJobOperationStateUriParamEnum {
  UploadComplete, Aborted
}
