package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Cash_Management service.
 */
public class CashManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public CashManagementMetadataResolver() {
    super(ApiVersionServiceType.CASH_MANAGEMENT);
  }
}
