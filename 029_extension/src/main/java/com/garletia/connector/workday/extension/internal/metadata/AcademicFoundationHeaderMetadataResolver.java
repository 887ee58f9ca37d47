/*
 * Pins the header resolver to the Academic_Foundation service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Academic_Foundation service's operations.
 */
public class AcademicFoundationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public AcademicFoundationHeaderMetadataResolver() {
    super(ApiVersionServiceType.ACADEMIC_FOUNDATION);
  }
}
