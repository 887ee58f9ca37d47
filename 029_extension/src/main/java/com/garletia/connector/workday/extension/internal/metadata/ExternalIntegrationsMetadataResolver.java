package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the External_Integrations service.
 */
public class ExternalIntegrationsMetadataResolver extends AbstractServiceMetadataResolver {

  public ExternalIntegrationsMetadataResolver() {
    super(ApiVersionServiceType.EXTERNAL_INTEGRATIONS);
  }
}
