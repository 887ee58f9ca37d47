package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Campus_Engagement service.
 */
public class CampusEngagementMetadataResolver extends AbstractServiceMetadataResolver {

  public CampusEngagementMetadataResolver() {
    super(ApiVersionServiceType.CAMPUS_ENGAGEMENT);
  }
}
