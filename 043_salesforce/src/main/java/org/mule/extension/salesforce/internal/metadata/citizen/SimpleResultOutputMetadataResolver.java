/*
 * Base for output resolvers that report the same SimpleResult type loaded from its Java class.
 * Only getCategoryName is left to subclasses, so each can join a different key category.
 */
package org.mule.extension.salesforce.internal.metadata.citizen;

import org.mule.extension.salesforce.internal.operation.citizen.SimpleResult;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;

/**
 * Resolves the metadata for the returned {@link org.mule.extension.salesforce.internal.operation.citizen.SimpleResult}.
 */
public abstract class SimpleResultOutputMetadataResolver implements OutputTypeResolver<String> {

  /**
   * Overrides {@link OutputTypeResolver#getResolverName()}.
   */
  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }

  /**
   * Overrides {@link OutputTypeResolver#getOutputType(MetadataContext, Object)}.
   */
  @Override
  public MetadataType getOutputType(MetadataContext context, String key) {
    // The key is ignored, so every object type yields the same result shape.
    return context.getTypeLoader().load(SimpleResult.class);
  }
}
