package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

/**
 * Input type resolver for operation "Query", body type is resolved by reading a JSON schema.
 */
public class QueryInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/query-input-schema.json";
  }

  public String getCategoryName() {
    return "query-type-resolver";
  }
}
