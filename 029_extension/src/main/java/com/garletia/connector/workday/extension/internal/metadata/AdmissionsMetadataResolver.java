package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Admissions service.
 */
public class AdmissionsMetadataResolver extends AbstractServiceMetadataResolver {

  public AdmissionsMetadataResolver() {
    super(ApiVersionServiceType.ADMISSIONS);
  }
}
