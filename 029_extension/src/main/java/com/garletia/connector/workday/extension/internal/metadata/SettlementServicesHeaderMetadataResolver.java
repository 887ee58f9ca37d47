/*
 * Selects SETTLEMENT_SERVICES for the header-type resolution inherited from
 * AbstractServiceHeaderMetadataResolver, the same constant SettlementServicesMetadataResolver uses
 * for body types.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Settlement_Services service's operations.
 */
public class SettlementServicesHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public SettlementServicesHeaderMetadataResolver() {
    super(ApiVersionServiceType.SETTLEMENT_SERVICES);
  }
}
