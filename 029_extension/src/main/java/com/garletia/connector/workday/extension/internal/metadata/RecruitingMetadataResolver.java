package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Recruiting service.
 */
public class RecruitingMetadataResolver extends AbstractServiceMetadataResolver {

  public RecruitingMetadataResolver() {
    super(ApiVersionServiceType.RECRUITING);
  }
}
