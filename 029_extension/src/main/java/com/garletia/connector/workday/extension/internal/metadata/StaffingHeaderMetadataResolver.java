package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Staffing service's operations.
 */
public class StaffingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StaffingHeaderMetadataResolver() {
    super(ApiVersionServiceType.STAFFING);
  }
}
