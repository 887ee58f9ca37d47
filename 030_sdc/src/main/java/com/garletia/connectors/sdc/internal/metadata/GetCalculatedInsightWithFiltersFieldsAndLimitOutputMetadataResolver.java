package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Calculated Insight With Filters Fields And Limit", returned type is resolved by reading a JSON schema.
 */
public class GetCalculatedInsightWithFiltersFieldsAndLimitOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-calculated-insight-with-filters-fields-and-limit-output-schema.json";
  }

  public String getCategoryName() {
    return "get-calculated-insight-with-filters-fields-and-limit-type-resolver";
  }
}
