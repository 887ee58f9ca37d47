package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Financial_Management service.
 */
public class FinancialManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public FinancialManagementMetadataResolver() {
    super(ApiVersionServiceType.FINANCIAL_MANAGEMENT);
  }
}
