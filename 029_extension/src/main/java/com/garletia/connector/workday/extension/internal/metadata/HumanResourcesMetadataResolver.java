package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Human_Resources service.
 */
public class HumanResourcesMetadataResolver extends AbstractServiceMetadataResolver {

  public HumanResourcesMetadataResolver() {
    super(ApiVersionServiceType.HUMAN_RESOURCES);
  }
}
