/*
 * Pins the header resolver to the Benefits_Administration service; every lookup then asks a new
 * WorkdayMetadataRetriever for that service's operation header type.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Benefits_Administration service's operations.
 */
public class BenefitsAdministrationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public BenefitsAdministrationHeaderMetadataResolver() {
    super(ApiVersionServiceType.BENEFITS_ADMINISTRATION);
  }
}
