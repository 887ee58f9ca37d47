package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Bulk Job", returned type is resolved by reading a JSON schema.
 */
public class GetBulkJobOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-bulk-job-output-schema.json";
  }

  public String getCategoryName() {
    return "get-bulk-job-type-resolver";
  }
}
