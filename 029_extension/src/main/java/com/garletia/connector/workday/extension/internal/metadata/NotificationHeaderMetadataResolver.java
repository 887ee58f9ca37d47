package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Notification service's operations.
 */
public class NotificationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public NotificationHeaderMetadataResolver() {
    super(ApiVersionServiceType.NOTIFICATION);
  }
}
