package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Payroll service.
 */
public class PayrollMetadataResolver extends AbstractServiceMetadataResolver {

  public PayrollMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL);
  }
}
