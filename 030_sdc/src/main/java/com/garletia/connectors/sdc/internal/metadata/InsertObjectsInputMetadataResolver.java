package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.input.JsonInputMetadataResolver;

/**
 * Input type resolver for operation "Insert Objects", body type is resolved by reading a JSON schema.
 */
public class InsertObjectsInputMetadataResolver extends JsonInputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/insert-objects-input-schema.json";
  }

  public String getCategoryName() {
    return "insert-objects-type-resolver";
  }
}
