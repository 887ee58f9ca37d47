package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.extension.salesforce.internal.metadata.util.DynamicObjectBuilderManager;

/**
 * Enricher for fields of type {@link DescribeSObjectResult.FieldType.MULTIPICKLIST} or
 * {@link DescribeSObjectResult.FieldType.PICKLIST}.
 * 
 */
public class EnumMetadataEnricher extends AbstractMetadataEnricher {

  /**
   * @param field Field where the type information is extracted from.
   * @param dynamicObjectBuilderManager Manager for handling all the fields' types.
   */
  public EnumMetadataEnricher(DescribeSObjectResult.Field field, DynamicObjectBuilderManager dynamicObjectBuilderManager) {
    super(field, dynamicObjectBuilderManager);
  }

  /**
   * COMBOBOX, PICKLIST and MULTIPICKLIST all land here, so a multi-select picklist gets the same
   * enum handling as a single one.
   */
  @Override
  public void enrich() {
    addAsEnum();
  }
}
