/*
 * Declares the output as an array of strings built on the context's type builder. The InputStream
 * key is never read, so every call yields the same type.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.io.InputStream;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

/**
 * QueryResultList metadata resolver.
 */
public class QueryResultListMetadataResolver implements OutputTypeResolver<InputStream> {

  @Override
  public String getResolverName() {
    return QueryResultListMetadataResolver.class.getName();
  }

  @Override
  public MetadataType getOutputType(MetadataContext context, InputStream key)
      throws MetadataResolvingException, ConnectionException {
    BaseTypeBuilder baseTypeBuilder = context.getTypeBuilder();
    // arrayType sets the builder to an array type whose items are strings, and the following build
    // returns that array type.
    baseTypeBuilder.arrayType().of(baseTypeBuilder.stringType());
    return baseTypeBuilder.build();
  }

  @Override
  public String getCategoryName() {
    return "QueryResultListMetadataResolver";
  }

}
