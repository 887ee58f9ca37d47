package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Parent And Child", returned type is resolved by reading a JSON schema.
 */
public class GetParentAndChildOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-parent-and-child-output-schema.json";
  }

  public String getCategoryName() {
    return "get-parent-and-child-type-resolver";
  }
}
