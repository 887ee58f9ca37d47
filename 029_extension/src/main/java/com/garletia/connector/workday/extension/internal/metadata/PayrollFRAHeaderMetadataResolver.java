package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Payroll_FRA service's operations.
 */
public class PayrollFRAHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PayrollFRAHeaderMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_FRA);
  }
}
