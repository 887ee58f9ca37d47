/*
 * Selects WORKFORCE_PLANNING for the header-type resolution inherited from
 * AbstractServiceHeaderMetadataResolver; the class defines only this constructor and overrides
 * nothing.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Workforce_Planning service's operations.
 */
public class WorkforcePlanningHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public WorkforcePlanningHeaderMetadataResolver() {
    super(ApiVersionServiceType.WORKFORCE_PLANNING);
  }
}
