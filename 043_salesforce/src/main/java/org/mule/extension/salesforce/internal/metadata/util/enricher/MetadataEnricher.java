package org.mule.extension.salesforce.internal.metadata.util.enricher;

/**
 * Interface defining how implementations must add a field type during the metadata enrichment.
 * 
 */
public interface MetadataEnricher {

  /**
   * This method is called during metadata enrichment to add the field type.
   */
  public void enrich();

}
