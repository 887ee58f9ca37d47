package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Payroll_CAN service's operations.
 */
public class PayrollCANHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PayrollCANHeaderMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_CAN);
  }
}
