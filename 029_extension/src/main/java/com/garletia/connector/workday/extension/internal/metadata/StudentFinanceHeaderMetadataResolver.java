package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Student_Finance service's operations.
 */
public class StudentFinanceHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StudentFinanceHeaderMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_FINANCE);
  }
}
