package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Drive service's operations.
 */
public class DriveHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public DriveHeaderMetadataResolver() {
    super(ApiVersionServiceType.DRIVE);
  }
}
