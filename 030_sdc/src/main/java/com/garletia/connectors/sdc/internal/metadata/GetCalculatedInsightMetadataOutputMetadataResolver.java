package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Calculated Insight Metadata", returned type is resolved by reading a JSON schema.
 */
public class GetCalculatedInsightMetadataOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-calculated-insight-metadata-output-schema.json";
  }

  public String getCategoryName() {
    return "get-calculated-insight-metadata-type-resolver";
  }
}
