package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Adds the field as a boolean to all the builders present in the {@link DynamicObjectBuilderManager}.
 */
public class BooleanMetadataEnricher extends AbstractMetadataEnricher {

  public BooleanMetadataEnricher(DescribeSObjectResult.Field field,
                                 DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  @Override
  public void enrich() {
    // Both citizen factories create this enricher for BOOLEAN fields, adding the field as a
    // boolean to every builder of the manager.
    addAsBoolean();
  }
}
