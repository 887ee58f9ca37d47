package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Compensation_Review service.
 */
public class CompensationReviewMetadataResolver extends AbstractServiceMetadataResolver {

  public CompensationReviewMetadataResolver() {
    super(ApiVersionServiceType.COMPENSATION_REVIEW);
  }
}
