package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Time_Tracking service.
 */
public class TimeTrackingMetadataResolver extends AbstractServiceMetadataResolver {

  public TimeTrackingMetadataResolver() {
    super(ApiVersionServiceType.TIME_TRACKING);
  }
}
