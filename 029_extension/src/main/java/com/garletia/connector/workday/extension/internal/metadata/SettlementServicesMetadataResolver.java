package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Settlement_Services service.
 */
public class SettlementServicesMetadataResolver extends AbstractServiceMetadataResolver {

  public SettlementServicesMetadataResolver() {
    super(ApiVersionServiceType.SETTLEMENT_SERVICES);
  }
}
