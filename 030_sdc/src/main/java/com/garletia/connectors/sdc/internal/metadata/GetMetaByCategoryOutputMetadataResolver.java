package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Meta By Category", returned type is resolved by reading a JSON schema.
 */
public class GetMetaByCategoryOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-meta-by-category-output-schema.json";
  }

  public String getCategoryName() {
    return "get-meta-by-category-type-resolver";
  }
}
