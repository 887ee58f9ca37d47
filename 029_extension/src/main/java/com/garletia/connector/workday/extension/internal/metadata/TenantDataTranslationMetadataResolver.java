package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Tenant_Data_Translation service.
 */
public class TenantDataTranslationMetadataResolver extends AbstractServiceMetadataResolver {

  public TenantDataTranslationMetadataResolver() {
    super(ApiVersionServiceType.TENANT_DATA_TRANSLATION);
  }
}
