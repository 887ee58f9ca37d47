package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Compensation service's operations.
 */
public class CompensationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public CompensationHeaderMetadataResolver() {
    super(ApiVersionServiceType.COMPENSATION);
  }
}
