/*
 * Pins the header resolver to the Absence_Management service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Absence_Management service's operations.
 */
public class AbsenceManagementHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public AbsenceManagementHeaderMetadataResolver() {
    super(ApiVersionServiceType.ABSENCE_MANAGEMENT);
  }
}
