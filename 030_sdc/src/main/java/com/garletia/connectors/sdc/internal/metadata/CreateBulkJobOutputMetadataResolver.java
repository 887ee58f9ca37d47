package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Create Bulk Job", returned type is resolved by reading a JSON schema.
 */
public class CreateBulkJobOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/create-bulk-job-output-schema.json";
  }

  public String getCategoryName() {
    return "create-bulk-job-type-resolver";
  }
}
