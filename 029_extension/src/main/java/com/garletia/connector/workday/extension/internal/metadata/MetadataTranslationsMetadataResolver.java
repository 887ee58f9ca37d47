package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Metadata_Translations service.
 */
public class MetadataTranslationsMetadataResolver extends AbstractServiceMetadataResolver {

  public MetadataTranslationsMetadataResolver() {
    super(ApiVersionServiceType.METADATA_TRANSLATIONS);
  }
}
