/*
 * Configures AbstractServiceHeaderMetadataResolver for REVENUE_MANAGEMENT; all lookups are
 * inherited, and only the constant given to super sets this class apart from its siblings.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Revenue_Management service's operations.
 */
public class RevenueManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public RevenueManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.REVENUE_MANAGEMENT);
  }
}
