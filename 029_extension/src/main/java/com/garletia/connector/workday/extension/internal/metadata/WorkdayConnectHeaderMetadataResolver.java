package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Workday_Connect service's operations.
 */
public class WorkdayConnectHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public WorkdayConnectHeaderMetadataResolver() {
    super(ApiVersionServiceType.WORKDAY_CONNECT);
  }
}
