package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Financial_Aid service.
 */
public class FinancialAidMetadataResolver extends AbstractServiceMetadataResolver {

  public FinancialAidMetadataResolver() {
    super(ApiVersionServiceType.FINANCIAL_AID);
  }
}
