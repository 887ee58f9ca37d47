package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Staffing service.
 */
public class StaffingMetadataResolver extends AbstractServiceMetadataResolver {

  public StaffingMetadataResolver() {
    super(ApiVersionServiceType.STAFFING);
  }
}
