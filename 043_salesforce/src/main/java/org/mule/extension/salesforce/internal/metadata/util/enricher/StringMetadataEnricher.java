package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Enricher for fields of type {@link DescribeSObjectResult.FieldType.STRING} and other text-like field types.
 * 
 */
public class StringMetadataEnricher extends AbstractMetadataEnricher {

  /**
   * @param field Field where the type information is extracted from.
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   */
  public StringMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  /**
   * Both factories send ten text-like field types here, so changing this changes how all of them
   * are typed.
   */
  @Override
  public void enrich() {
    addAsString();
  }
}
