/*
 * Returns a new Citizen Input enricher factory on each call, bound to the given builder manager
 * and sObject type; that factory adds no metadata for address and location fields.
 */
package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Creates a new {@link MetadataEnricherFactory} aimed to be used by Citizen Input.
 */
public class CitizenInputMetadataEnricherFactoryCreator implements MetadataEnricherFactoryCreator {

  @Override
  public MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                                               String sObjectType, Integer referenceLevel) {
    return new CitizenInputMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType);
  }
}
