package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Talent service's operations.
 */
public class TalentHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public TalentHeaderMetadataResolver() {
    super(ApiVersionServiceType.TALENT);
  }
}
