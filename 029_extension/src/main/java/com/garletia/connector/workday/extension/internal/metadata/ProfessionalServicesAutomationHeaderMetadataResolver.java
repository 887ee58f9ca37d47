/*
 * Supplies AbstractServiceHeaderMetadataResolver with PROFESSIONAL_SERVICES_AUTOMATION; the
 * superclass does all resolving, and this constructor argument, shared with the body-type
 * resolver, is the only choice made here.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Professional_Services_Automation service's operations.
 */
public class ProfessionalServicesAutomationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public ProfessionalServicesAutomationHeaderMetadataResolver() {
    super(ApiVersionServiceType.PROFESSIONAL_SERVICES_AUTOMATION);
  }
}
