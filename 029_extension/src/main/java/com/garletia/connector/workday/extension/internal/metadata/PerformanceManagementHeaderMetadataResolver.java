/*
 * Ties the inherited header-type resolution of AbstractServiceHeaderMetadataResolver to
 * PERFORMANCE_MANAGEMENT, the same constant PerformanceManagementMetadataResolver passes for body
 * and response types.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Performance_Management service's operations.
 */
public class PerformanceManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PerformanceManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.PERFORMANCE_MANAGEMENT);
  }
}
