package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Time_Tracking service's operations.
 */
public class TimeTrackingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public TimeTrackingHeaderMetadataResolver() {
    super(ApiVersionServiceType.TIME_TRACKING);
  }
}
