/*
 * Mutable bean for the outcome of converting one lead: the ids of the records involved, a success
 * flag and any errors.
 */
package org.mule.extension.salesforce.api.core;

import java.io.Serializable;
import java.util.List;

/**
 * Outcome of a lead conversion: the ids of the account, contact, lead and opportunity.
 */
public class LeadConvertResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private String accountId;
  private String contactId;
  private String leadId;
  private String opportunityId;
  /**
   * A primitive that reads false until set, so a result that was never filled in looks like a
   * failed conversion.
   */
  private boolean success;
  /**
   * Holds this package's Error type, not java.lang.Error. It is null until set and kept by
   * reference, so changes made through the caller's list show up here.
   */
  private List<Error> errors;

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public String getContactId() {
    return contactId;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public String getLeadId() {
    return leadId;
  }

  public void setLeadId(String leadId) {
    this.leadId = leadId;
  }

  public String getOpportunityId() {
    return opportunityId;
  }

  public void setOpportunityId(String opportunityId) {
    this.opportunityId = opportunityId;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<Error> getErrors() {
    return errors;
  }

  public void setErrors(List<Error> errors) {
    this.errors = errors;
  }
}
