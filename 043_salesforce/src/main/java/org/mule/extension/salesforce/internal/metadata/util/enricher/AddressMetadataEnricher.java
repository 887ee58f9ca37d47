package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Adds the field as an address to all the builders present in the {@link DynamicObjectBuilderManager}.
 */
public class AddressMetadataEnricher extends AbstractMetadataEnricher {

  public AddressMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  @Override
  public void enrich() {
    // The citizen output factory creates this enricher for ADDRESS fields; the citizen input
    // factory gives them an enricher that adds nothing.
    addAsAddress();
  }
}
