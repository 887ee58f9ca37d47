/*
 * Pins the header resolver to the Identity_Management service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Identity_Management service's operations.
 */
public class IdentityManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public IdentityManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.IDENTITY_MANAGEMENT);
  }
}
