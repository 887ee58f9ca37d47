package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Moments service's operations.
 */
public class MomentsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public MomentsHeaderMetadataResolver() {
    super(ApiVersionServiceType.MOMENTS);
  }
}
