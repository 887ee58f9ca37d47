package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Student_Records service.
 */
public class StudentRecordsMetadataResolver extends AbstractServiceMetadataResolver {

  public StudentRecordsMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_RECORDS);
  }
}
