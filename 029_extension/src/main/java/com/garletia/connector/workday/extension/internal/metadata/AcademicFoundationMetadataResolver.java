package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Academic_Foundation service.
 */
public class AcademicFoundationMetadataResolver extends AbstractServiceMetadataResolver {

  public AcademicFoundationMetadataResolver() {
    super(ApiVersionServiceType.ACADEMIC_FOUNDATION);
  }
}
