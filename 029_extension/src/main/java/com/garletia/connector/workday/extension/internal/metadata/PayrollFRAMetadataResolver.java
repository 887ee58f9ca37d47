package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Payroll_FRA service.
 */
public class PayrollFRAMetadataResolver extends AbstractServiceMetadataResolver {

  public PayrollFRAMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_FRA);
  }
}
