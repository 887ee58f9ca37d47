package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Next Batch ANSI SQL V2", returned type is
 * resolved by reading a JSON schema.
 */
public class GetNextBatchAnsiSqlV2OutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    // This is the same schema file the Query ANSI SQL V2 output uses, so both operations expose
    // one result type.
    return "/schemas/query-ansi-sql-v2-output-schema.json";
  }

  public String getCategoryName() {
    return "get-next-batch-ansi-sql-v2-type-resolver";
  }
}
