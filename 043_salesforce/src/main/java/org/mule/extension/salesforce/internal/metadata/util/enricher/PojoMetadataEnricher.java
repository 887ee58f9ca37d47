package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Enricher for fields of type {@link DescribeSObjectResult.FieldType.ANYTYPE}.
 * 
 */
public class PojoMetadataEnricher extends AbstractMetadataEnricher {

  /**
   * @param field Field where the type information is extracted from.
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   */
  public PojoMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  /**
   * ANYTYPE fields map here in both factories.
   */
  @Override
  public void enrich() {
    addAsPojo();
  }
}
