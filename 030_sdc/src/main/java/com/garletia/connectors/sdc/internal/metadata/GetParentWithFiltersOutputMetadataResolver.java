package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Parent With Filters", returned type is resolved by reading a JSON schema.
 */
public class GetParentWithFiltersOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-parent-with-filters-output-schema.json";
  }

  public String getCategoryName() {
    return "get-parent-with-filters-type-resolver";
  }
}
