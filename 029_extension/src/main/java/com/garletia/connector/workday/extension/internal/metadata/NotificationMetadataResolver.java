package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Notification service.
 */
public class NotificationMetadataResolver extends AbstractServiceMetadataResolver {

  public NotificationMetadataResolver() {
    super(ApiVersionServiceType.NOTIFICATION);
  }
}
