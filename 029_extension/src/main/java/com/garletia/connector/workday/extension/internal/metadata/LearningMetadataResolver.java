package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Learning service.
 */
public class LearningMetadataResolver extends AbstractServiceMetadataResolver {

  public LearningMetadataResolver() {
    super(ApiVersionServiceType.LEARNING);
  }
}
