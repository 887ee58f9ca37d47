package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Student_Recruiting service.
 */
public class StudentRecruitingMetadataResolver extends AbstractServiceMetadataResolver {

  public StudentRecruitingMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_RECRUITING);
  }
}
