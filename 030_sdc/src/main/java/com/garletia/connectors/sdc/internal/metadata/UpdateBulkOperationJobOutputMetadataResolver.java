package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Update Bulk Operation Job", returned type is resolved by reading a JSON schema.
 */
public class UpdateBulkOperationJobOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/update-bulk-operation-job-output-schema.json";
  }

  public String getCategoryName() {
    return "update-bulk-operation-job-type-resolver";
  }
}
