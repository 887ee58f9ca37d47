package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Get Computed View For Profile", returned type is resolved by reading a JSON schema.
 */
public class GetComputedViewForProfileOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/get-computed-view-for-profile-output-schema.json";
  }

  public String getCategoryName() {
    return "get-computed-view-for-profile-type-resolver";
  }
}
