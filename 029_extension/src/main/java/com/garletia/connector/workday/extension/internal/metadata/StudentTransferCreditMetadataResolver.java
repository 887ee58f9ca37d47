package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Operation keys, request body and response types of the Student_Transfer_Credit service.
 */
public class StudentTransferCreditMetadataResolver extends AbstractServiceMetadataResolver {

  public StudentTransferCreditMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_TRANSFER_CREDIT);
  }
}
