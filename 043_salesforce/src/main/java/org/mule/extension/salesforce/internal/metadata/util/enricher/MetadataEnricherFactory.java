package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;

/**
 * Factory to create a {@link MetadataEnricher}. Each implementation may decide on their own, on which condition a concrete
 * {@link MetadataEnricher} is created.
 * 
 */
public interface MetadataEnricherFactory {

  /**
   * Factory method to create a {@link MetadataEnricher}. The field type can and should be used as condition to determine the
   * correct metadata enricher for the given field type.
   * 
   * @param field the field, based on which the factory should decide what kind of {@link MetadataEnricher} it should create
   * @return A {@link MetadataEnricher} for correct type detected inside the field object.
   */
  public MetadataEnricher createMetadataEnricher(final DescribeSObjectResult.Field field);
}
