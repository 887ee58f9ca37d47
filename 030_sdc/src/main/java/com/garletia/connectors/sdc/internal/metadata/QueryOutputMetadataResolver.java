package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Query", returned type is resolved by reading a JSON schema.
 */
public class QueryOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/query-output-schema.json";
  }

  public String getCategoryName() {
    return "query-type-resolver";
  }
}
