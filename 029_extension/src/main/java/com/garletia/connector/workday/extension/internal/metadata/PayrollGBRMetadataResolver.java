package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Payroll_GBR service.
 */
public class PayrollGBRMetadataResolver extends AbstractServiceMetadataResolver {

  public PayrollGBRMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL_GBR);
  }
}
