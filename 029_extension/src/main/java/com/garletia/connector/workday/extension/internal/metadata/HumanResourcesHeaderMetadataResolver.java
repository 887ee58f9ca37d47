package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Human_Resources service's operations.
 */
public class HumanResourcesHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public HumanResourcesHeaderMetadataResolver() {
    super(ApiVersionServiceType.HUMAN_RESOURCES);
  }
}
