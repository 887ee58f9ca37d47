package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Workday_Extensibility service.
 */
public class WorkdayExtensibilityMetadataResolver extends AbstractServiceMetadataResolver {

  public WorkdayExtensibilityMetadataResolver() {
    super(ApiVersionServiceType.WORKDAY_EXTENSIBILITY);
  }
}
