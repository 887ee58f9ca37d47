package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Student_Core service.
 */
public class StudentCoreMetadataResolver extends AbstractServiceMetadataResolver {

  public StudentCoreMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_CORE);
  }
}
