/*
 * Pins the header resolver to the External_Integrations service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the External_Integrations service's operations.
 */
public class ExternalIntegrationsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public ExternalIntegrationsHeaderMetadataResolver() {
    super(ApiVersionServiceType.EXTERNAL_INTEGRATIONS);
  }
}
