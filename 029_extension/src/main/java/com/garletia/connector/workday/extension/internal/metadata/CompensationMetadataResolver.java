package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Compensation service.
 */
public class CompensationMetadataResolver extends AbstractServiceMetadataResolver {

  public CompensationMetadataResolver() {
    super(ApiVersionServiceType.COMPENSATION);
  }
}
