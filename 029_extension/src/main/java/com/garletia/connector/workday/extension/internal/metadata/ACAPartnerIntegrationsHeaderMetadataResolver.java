/*
 * Pins the header resolver to the ACA_Partner_Integrations service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the ACA_Partner_Integrations service's operations.
 */
public class ACAPartnerIntegrationsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public ACAPartnerIntegrationsHeaderMetadataResolver() {
    super(ApiVersionServiceType.ACA_PARTNER_INTEGRATIONS);
  }
}
