package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Adoption service.
 */
public class AdoptionMetadataResolver extends AbstractServiceMetadataResolver {

  public AdoptionMetadataResolver() {
    super(ApiVersionServiceType.ADOPTION);
  }
}
