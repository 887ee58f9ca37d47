package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Academic_Advising service.
 */
public class AcademicAdvisingMetadataResolver extends AbstractServiceMetadataResolver {

  public AcademicAdvisingMetadataResolver() {
    super(ApiVersionServiceType.ACADEMIC_ADVISING);
  }
}
