package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Admissions service's operations.
 */
public class AdmissionsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public AdmissionsHeaderMetadataResolver() {
    super(ApiVersionServiceType.ADMISSIONS);
  }
}
