package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Integrations service.
 */
public class IntegrationsMetadataResolver extends AbstractServiceMetadataResolver {

  public IntegrationsMetadataResolver() {
    super(ApiVersionServiceType.INTEGRATIONS);
  }
}
