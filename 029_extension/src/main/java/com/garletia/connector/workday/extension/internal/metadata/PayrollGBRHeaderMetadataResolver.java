package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Payroll_GBR service's operations.
 */
public class PayrollGBRHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PayrollGBRHeaderMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_GBR);
  }
}
