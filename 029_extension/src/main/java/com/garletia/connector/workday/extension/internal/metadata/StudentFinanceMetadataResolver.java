package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Student_Finance service.
 */
public class StudentFinanceMetadataResolver extends AbstractServiceMetadataResolver {

  public StudentFinanceMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_FINANCE);
  }
}
