package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Query ANSI SQL V2", returned type is
 * resolved by reading a JSON schema.
 */
public class QueryAnsiSqlV2OutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // The Get Next Batch resolver reads this file too, so a change here alters the output type of
    // both operations.
    return "/schemas/query-ansi-sql-v2-output-schema.json";
  }

  public String getCategoryName() {
    return "query-ansi-sql-v2-type-resolver";
  }
}
