package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Cash_Management service's operations.
 */
public class CashManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public CashManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.CASH_MANAGEMENT);
  }
}
