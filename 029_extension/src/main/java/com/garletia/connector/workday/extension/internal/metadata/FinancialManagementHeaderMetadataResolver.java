/*
 * Pins the header resolver to the Financial_Management service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Financial_Management service's operations.
 */
public class FinancialManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public FinancialManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.FINANCIAL_MANAGEMENT);
  }
}
