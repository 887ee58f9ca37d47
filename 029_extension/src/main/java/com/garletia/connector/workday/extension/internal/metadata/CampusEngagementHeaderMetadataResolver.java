/*
 * Pins the header resolver to the Campus_Engagement service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Campus_Engagement service's operations.
 */
public class CampusEngagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public CampusEngagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.CAMPUS_ENGAGEMENT);
  }
}
