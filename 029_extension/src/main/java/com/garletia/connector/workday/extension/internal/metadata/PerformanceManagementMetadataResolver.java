package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Performance_Management service.
 */
public class PerformanceManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public PerformanceManagementMetadataResolver() {
    super(ApiVersionServiceType.PERFORMANCE_MANAGEMENT);
  }
}
