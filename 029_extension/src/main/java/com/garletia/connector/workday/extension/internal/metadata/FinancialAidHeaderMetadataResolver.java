package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Financial_Aid service's operations.
 */
public class FinancialAidHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public FinancialAidHeaderMetadataResolver() {
    super(ApiVersionServiceType.FINANCIAL_AID);
  }
}
