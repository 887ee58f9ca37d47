/*
 * Configures header-type resolution for WORKDAY_EXTENSIBILITY through the inherited superclass
 * logic, sharing its constant with WorkdayExtensibilityMetadataResolver, which handles body and
 * response types.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Workday_Extensibility service's operations.
 */
public class WorkdayExtensibilityHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public WorkdayExtensibilityHeaderMetadataResolver() {
    super(ApiVersionServiceType.WORKDAY_EXTENSIBILITY);
  }
}
