package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Benefits_Administration service.
 */
public class BenefitsAdministrationMetadataResolver extends AbstractServiceMetadataResolver {

  public BenefitsAdministrationMetadataResolver() {
    super(ApiVersionServiceType.BENEFITS_ADMINISTRATION);
  }
}
