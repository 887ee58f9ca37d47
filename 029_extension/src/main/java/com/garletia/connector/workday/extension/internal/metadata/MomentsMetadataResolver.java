package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Moments service.
 */
public class MomentsMetadataResolver extends AbstractServiceMetadataResolver {

  public MomentsMetadataResolver() {
    super(ApiVersionServiceType.MOMENTS);
  }
}
