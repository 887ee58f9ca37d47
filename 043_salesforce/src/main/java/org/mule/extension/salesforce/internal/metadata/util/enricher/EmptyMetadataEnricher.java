package org.mule.extension.salesforce.internal.metadata.util.enricher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This enricher can be used as default or when no fields have to be enriched. The {@link DescribeSObjectResult.Field} has to be
 * null.
 * 
 */
public class EmptyMetadataEnricher extends AbstractMetadataEnricher {

  private static final Logger logger = LoggerFactory.getLogger(EmptyMetadataEnricher.class);

  public EmptyMetadataEnricher() {
    // Field and manager are both null, so enrich must never call a base-class helper that uses
    // them.
    super(null, null);
  }

  @Override
  public void enrich() {
    // This logs on every call, and factories also pick this enricher for null fields, null types
    // and unmapped types.
    logger.warn("Nothing to do within metadata enricher.");
  }
}
