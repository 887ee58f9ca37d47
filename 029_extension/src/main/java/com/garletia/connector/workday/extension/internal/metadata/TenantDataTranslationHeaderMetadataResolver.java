/*
 * Binds AbstractServiceHeaderMetadataResolver to TENANT_DATA_TRANSLATION; nothing is overridden,
 * so this class's behavior changes only by changing the constant passed to super.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Tenant_Data_Translation service's operations.
 */
public class TenantDataTranslationHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public TenantDataTranslationHeaderMetadataResolver() {
    super(ApiVersionServiceType.TENANT_DATA_TRANSLATION);
  }
}
