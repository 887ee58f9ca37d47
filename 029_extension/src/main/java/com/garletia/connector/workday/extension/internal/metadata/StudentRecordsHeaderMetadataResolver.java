package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Student_Records service's operations.
 */
public class StudentRecordsHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StudentRecordsHeaderMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_RECORDS);
  }
}
