/*
 * Supplies the input-side enricher factory, which maps each described field to a type-specific
 * enricher and, unlike the output side, gives address and location fields one that only logs a
 * warning.
 */
package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Factory creator for the {@link InputMetadataEnricherFactory}.
 * 
 */
public class InputMetadataEnricherFactoryCreator implements MetadataEnricherFactoryCreator {

  @Override
  public MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                                               String sObjectType, Integer referenceLevel) {
    // The referenceLevel argument is not passed on, so the factory depends only on the shared
    // manager and the SObject type name.
    return new InputMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType);
  }

}
