/*
 * Points the inherited header-type resolution at RESOURCE_MANAGEMENT; keep this constant equal to
 * the one in ResourceManagementMetadataResolver so both resolvers work on one service.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Resource_Management service's operations.
 */
public class ResourceManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public ResourceManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.RESOURCE_MANAGEMENT);
  }
}
