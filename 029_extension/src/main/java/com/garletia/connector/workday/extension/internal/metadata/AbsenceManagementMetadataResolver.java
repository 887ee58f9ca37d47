package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Absence_Management service.
 */
public class AbsenceManagementMetadataResolver extends AbstractServiceMetadataResolver {

  public AbsenceManagementMetadataResolver() {
    super(ApiVersionServiceType.ABSENCE_MANAGEMENT);
  }
}
