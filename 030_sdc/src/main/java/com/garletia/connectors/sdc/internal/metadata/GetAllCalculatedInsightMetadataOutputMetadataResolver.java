package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get All Calculated Insight Metadata", returned type is resolved by reading a JSON schema.
 */
public class GetAllCalculatedInsightMetadataOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-all-calculated-insight-metadata-output-schema.json";
  }

  public String getCategoryName() {
    return "get-all-calculated-insight-metadata-type-resolver";
  }
}
