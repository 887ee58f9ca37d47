package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Upload Data Bulk Job", returned type is resolved by reading a JSON schema.
 */
public class UploadDataBulkJobOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/upload-data-bulk-job-output-schema.json";
  }

  public String getCategoryName() {
    return "upload-data-bulk-job-type-resolver";
  }
}
