/*
 * Pins the header resolver to the Academic_Advising service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Academic_Advising service's operations.
 */
public class AcademicAdvisingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public AcademicAdvisingHeaderMetadataResolver() {
    super(ApiVersionServiceType.ACADEMIC_ADVISING);
  }
}
