/*
 * Pins the header resolver to the Metadata_Translations service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Metadata_Translations service's operations.
 */
public class MetadataTranslationsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public MetadataTranslationsHeaderMetadataResolver() {
    super(ApiVersionServiceType.METADATA_TRANSLATIONS);
  }
}
