/*
 * Hands STUDENT_RECRUITING to AbstractServiceHeaderMetadataResolver, which performs the
 * header-type resolution; this subclass adds no members beyond the constructor.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Student_Recruiting service's operations.
 */
public class StudentRecruitingHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StudentRecruitingHeaderMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_RECRUITING);
  }
}
