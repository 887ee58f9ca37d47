/*
 * Pins the header resolver to the Dynamic_Document_Generation service; every lookup then asks a
 * new WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Dynamic_Document_Generation service's operations.
 */
public class DynamicDocumentGenerationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public DynamicDocumentGenerationHeaderMetadataResolver() {
    super(ApiVersionServiceType.DYNAMIC_DOCUMENT_GENERATION);
  }
}
