package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

/**
 * Input type resolver for operation "Upload Data Bulk Job", body type is resolved by reading a JSON schema.
 */
public class UploadDataBulkJobInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/upload-data-bulk-job-input-schema.json";
  }

  public String getCategoryName() {
    return "upload-data-bulk-job-type-resolver";
  }
}
