package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Drive service.
 */
public class DriveMetadataResolver extends AbstractServiceMetadataResolver {

  public DriveMetadataResolver() {
    super(ApiVersionServiceType.DRIVE);
  }
}
