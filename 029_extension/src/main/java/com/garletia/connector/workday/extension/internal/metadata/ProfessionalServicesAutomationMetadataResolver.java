package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Professional_Services_Automation service.
 */
public class ProfessionalServicesAutomationMetadataResolver extends AbstractServiceMetadataResolver {

  public ProfessionalServicesAutomationMetadataResolver() {
    super(ApiVersionServiceType.PROFESSIONAL_SERVICES_AUTOMATION);
  }
}
