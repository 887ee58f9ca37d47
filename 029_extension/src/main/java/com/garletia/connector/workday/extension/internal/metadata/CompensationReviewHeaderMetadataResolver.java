/*
 * Pins the header resolver to the Compensation_Review service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Compensation_Review service's operations.
 */
public class CompensationReviewHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public CompensationReviewHeaderMetadataResolver() {
    super(ApiVersionServiceType.COMPENSATION_REVIEW);
  }
}
