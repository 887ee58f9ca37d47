package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Workforce_Planning service.
 */
public class WorkforcePlanningMetadataResolver extends AbstractServiceMetadataResolver {

  public WorkforcePlanningMetadataResolver() {
    super(ApiVersionServiceType.WORKFORCE_PLANNING);
  }
}
