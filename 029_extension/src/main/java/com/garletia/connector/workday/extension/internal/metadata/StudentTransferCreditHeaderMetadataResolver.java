/*
 * Ties the inherited header-type resolution to STUDENT_TRANSFER_CREDIT; the constructor's argument
 * must stay the same as in StudentTransferCreditMetadataResolver for the pair to agree.
 */
package com.garletia.connector.workday.extension.internal.metadata;

import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

/**
 * Request header type of the Student_Transfer_Credit service's operations.
 */
public class StudentTransferCreditHeaderMetadataResolver extends AbstractServiceHeaderMetadataResolver {

  public StudentTransferCreditHeaderMetadataResolver() {
    super(ApiVersionServiceType.STUDENT_TRANSFER_CREDIT);
  }
}
