/*
 * Resolves an operation's input type from the schema at the subclass's path and ignores both the
 * context and the metadata key. Every key therefore gets the same type, and the schema is read and
 * converted again on each call.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.input;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.datasense.metadata.JsonSchemaTypeLoader;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * The body type of an operation, read from the JSON schema the subclass names.
 */
public abstract class JsonInputMetadataResolver implements InputTypeResolver<Object> {

  public abstract String getSchemaPath();

  @Override
  public MetadataType getInputMetadata(MetadataContext context, Object key) throws MetadataResolvingException {
    return JsonSchemaTypeLoader.load(getSchemaPath());
  }
}
