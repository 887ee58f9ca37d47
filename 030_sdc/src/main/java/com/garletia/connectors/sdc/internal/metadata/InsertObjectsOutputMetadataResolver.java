package com.garletia.connectors.sdc.internal.metadata;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.output.JsonOutputMetadataResolver;

/**
 * Output type resolver for operation "Insert Objects", returned type is resolved by reading a JSON schema.
 */
public class InsertObjectsOutputMetadataResolver extends JsonOutputMetadataResolver {

  @Override
  public String getSchemaPath() {
    return "/schemas/insert-objects-output-schema.json";
  }

  public String getCategoryName() {
    return "insert-objects-type-resolver";
  }
}
