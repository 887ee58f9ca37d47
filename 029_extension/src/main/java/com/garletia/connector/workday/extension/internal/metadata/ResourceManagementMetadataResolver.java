package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Resource_Management service.
 */
public class ResourceManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public ResourceManagementMetadataResolver() {
    super(ApiVersionServiceType.RESOURCE_MANAGEMENT);
  }
}
