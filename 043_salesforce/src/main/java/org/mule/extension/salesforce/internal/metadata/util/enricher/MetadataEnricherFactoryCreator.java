package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * The metadata enricher factory creator creates factories which can receive {@link DescribeSObjectResult.Field}'s and builds
 * fitting {@link MetadataEnricher}'s out of it.
 * 
 */
public interface MetadataEnricherFactoryCreator {

  /**
   * Create a {@link MetadataEnricherFactory} instance, which can be use to create a {@link MetadataEnricher}'s fitting for each
   * given {@link DescribeSObjectResult.Field}
   * 
   * @param dynamicObjectBuilderManager An instance of {@link DynamicObjectBuilderManager} used within the creation of a
   *        {@link MetadataEnricherFactory}
   * @param sObjectType The name of the describe sObject object type.
   * @param referenceLevel The level to which this {@link DescribeSObjectResult} is enriched with a type information.
   * @return A {@link MetadataEnricherFactory} which is used when attributes are processed during enrichment process.
   */
  public MetadataEnricherFactory createMetadataEnricherFactory(DynamicObjectBuilderManager dynamicObjectBuilderManager,
                                                               String sObjectType, Integer referenceLevel);

}
