package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Student_Core service's operations.
 */
public class StudentCoreHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StudentCoreHeaderMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_CORE);
  }
}
