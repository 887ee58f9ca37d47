/*
 * Copies only the password from a partner SOAP ResetPasswordResult into a new client-facing
 * ResetPasswordResult.
 */
package org.mule.extension.salesforce.internal.mapper;

import org.mule.extension.salesforce.api.utility.ResetPasswordResult;

public class ResetPasswordResultMapper {
  public ResetPasswordResult map(com.sforce.soap.partner.ResetPasswordResult resetPasswordResultFromSalesfoce) {
    ResetPasswordResult resetPasswordResultExposedToClient = new ResetPasswordResult();
    resetPasswordResultExposedToClient.setPassword(resetPasswordResultFromSalesfoce.getPassword());
    return resetPasswordResultExposedToClient;
  }
}
