package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Identity_Management service.
 */
public class IdentityManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public IdentityManagementMetadataResolver() {
    super(ApiVersionServiceType.IDENTITY_MANAGEMENT);
  }
}
