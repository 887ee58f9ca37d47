package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Integrations service's operations.
 */
public class IntegrationsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public IntegrationsHeaderMetadataResolver() {
    super(ApiVersionServiceType.INTEGRATIONS);
  }
}
