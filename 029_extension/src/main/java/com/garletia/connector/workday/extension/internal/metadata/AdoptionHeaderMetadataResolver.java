package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Adoption service's operations.
 */
public class AdoptionHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public AdoptionHeaderMetadataResolver() {
    super(ApiVersionServiceType.ADOPTION);
  }
}
