package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Delete Objects", returned type is resolved by reading a JSON schema.
 */
public class DeleteObjectsOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/delete-objects-output-schema.json";
  }

  public String getCategoryName() {
    return "delete-objects-type-resolver";
  }
}
