package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Enricher for fields of type {@link DescribeSObjectResult.FieldType.LOCATION}.
 * 
 */
public class LocationMetadataEnricher extends AbstractMetadataEnricher {

  /**
   * @param field Field where the type information is extracted from.
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   */
  public LocationMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  /**
   * Only the output factory creates this enricher. On input, LOCATION fields get the empty
   * enricher instead.
   */
  @Override
  public void enrich() {
    addAsLocation();
  }
}
