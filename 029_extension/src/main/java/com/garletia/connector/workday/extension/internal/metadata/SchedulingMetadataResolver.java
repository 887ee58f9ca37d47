package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Scheduling service.
 */
public class SchedulingMetadataResolver extends AbstractServiceMetadataResolver {

  public SchedulingMetadataResolver() {
    super(ApiVersionServiceType.SCHEDULING);
  }
}
