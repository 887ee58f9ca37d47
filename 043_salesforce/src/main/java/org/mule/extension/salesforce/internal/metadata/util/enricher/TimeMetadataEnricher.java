package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Enricher for fields of type {@link DescribeSObjectResult.FieldType.TIME}.
 * 
 */
public class TimeMetadataEnricher extends AbstractMetadataEnricher {

  /**
   * @param field Field where the type information is extracted from.
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   */
  public TimeMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  /**
   * TIME fields map here in both factories, separate from the DATE and DATETIME enrichers.
   */
  @Override
  public void enrich() {
    addAsTime();
  }
}
