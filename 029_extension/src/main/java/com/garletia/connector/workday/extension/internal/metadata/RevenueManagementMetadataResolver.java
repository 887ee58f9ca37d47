package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Revenue_Management service.
 */
public class RevenueManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public RevenueManagementMetadataResolver() {
    super(ApiVersionServiceType.REVENUE_MANAGEMENT);
  }
}
