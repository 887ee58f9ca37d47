package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Payroll_Interface service.
 */
public class PayrollInterfaceMetadataResolver extends AbstractServiceMetadataResolver {

  public PayrollInterfaceMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_INTERFACE);
  }
}
