package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Workday_Connect service.
 */
public class WorkdayConnectMetadataResolver extends AbstractServiceMetadataResolver {

  public WorkdayConnectMetadataResolver() {
    super(ApiVersionServiceType.WORKDAY_CONNECT);
  }
}
