package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Learning service's operations.
 */
public class LearningHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public LearningHeaderMetadataResolver() {
    super(ApiVersionServiceType.LEARNING);
  }
}
