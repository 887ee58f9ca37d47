/*
 * Binds the header-type resolution inherited from AbstractServiceHeaderMetadataResolver to
 * PAYROLL_INTERFACE; the constant passed to super is the only behavior this class adds.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Payroll_Interface service's operations.
 */
public class PayrollInterfaceHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PayrollInterfaceHeaderMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_INTERFACE);
  }
}
