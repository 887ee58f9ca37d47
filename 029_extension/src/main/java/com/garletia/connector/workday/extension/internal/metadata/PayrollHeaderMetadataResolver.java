package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Payroll service's operations.
 */
public class PayrollHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public PayrollHeaderMetadataResolver() {
    super(ApiVersionServiceType.PAYROLL);
  }
}
