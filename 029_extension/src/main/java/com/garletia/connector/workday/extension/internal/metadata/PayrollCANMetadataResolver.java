package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Payroll_CAN service.
 */
public class PayrollCANMetadataResolver extends AbstractServiceMetadataResolver {

  public PayrollCANMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_CAN);
  }
}
