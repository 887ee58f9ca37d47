package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

/**
 * Input type resolver for operation "Query ANSI SQL V2", body type is resolved
 * by reading a JSON schema.
 */
public class QueryAnsiSqlV2InputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/query-ansi-sql-v2-input-schema.json";
  }

  /**
   * The output resolver uses this same category name, which keeps the input and output types of
   * the query together.
   */
  public String getCategoryName() {
    return "query-ansi-sql-v2-type-resolver";
  }
}
