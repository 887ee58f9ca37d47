package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Scheduling service's operations.
 */
public class SchedulingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public SchedulingHeaderMetadataResolver() {
    super(ApiVersionServiceType.SCHEDULING);
  }
}
