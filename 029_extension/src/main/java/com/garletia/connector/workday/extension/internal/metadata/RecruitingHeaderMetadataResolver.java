package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Recruiting service's operations.
 */
public class RecruitingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public RecruitingHeaderMetadataResolver() {
    super(ApiVersionServiceType.RECRUITING);
  }
}
