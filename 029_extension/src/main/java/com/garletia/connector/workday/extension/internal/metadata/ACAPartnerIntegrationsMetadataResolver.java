package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the ACA_Partner_Integrations service.
 */
public class ACAPartnerIntegrationsMetadataResolver extends AbstractServiceMetadataResolver {

  public ACAPartnerIntegrationsMetadataResolver() {
    super(ApiVersionServiceType.ACA_PARTNER_INTEGRATIONS);
  }
}
