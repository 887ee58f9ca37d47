/*
 * Carries the inputs for converting a lead: the lead itself, a target contact, account or person
 * account, opportunity options, an owner, a converted status and an email flag. Fields marked
 * @Parameter are exposed as optional Mule parameters. leadId and convertedStatus carry no
 * annotation and are filled only through their setters. equals, hashCode and toString each cover
 * all twelve fields.
 */
package org.mule.extension.salesforce.api.core;

import java.util.Map;
import java.util.Objects;

import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class LeadConvertRequest {

  private String leadId;
  @Parameter
  @Optional
  @Summary("ID of the Contact into which the lead will be merged ")
  private String contactId;
  @Parameter
  @Optional
  @Summary("ID of the Account into which the lead will be merged")
  private String accountId;
  /**
   * The declared default of false applies when the parameter is omitted. A Java boolean field also
   * starts as false, so an instance created with new behaves the same way.
   */
  @Parameter
  @Optional(defaultValue = "false")
  @Summary("Specifies whether to send a notification email to the owner specified in the ownerId or not")
  private boolean sendEmailToOwner;
  @Parameter
  @Optional
  @Summary("Name of the opportunity to create")
  private String opportunityName;
  /**
   * No defaultValue is declared here, unlike sendEmailToOwner. As a primitive the field can never
   * be null and starts as false.
   */
  @Parameter
  @Optional
  @Summary("Specifies whether to create an Opportunity during lead conversion or not")
  private boolean doNotCreateOpportunity;
  private String convertedStatus;
  @Parameter
  @Optional(defaultValue = "false")
  @Summary("Specifies whether to overwrite the LeadSource field or not")
  private boolean overWriteLeadSource;
  @Parameter
  @Optional
  private String opportunityId;
  @Parameter
  @Optional
  @Summary("Name of the owner ID for this Lead")
  private String ownerId;

  @Parameter
  @Optional
  @Summary("The ID of the existing person account to convert the lead to")
  private String relatedPersonAccountId;

  @Parameter
  @Optional
  @NullSafe
  @Summary("The entity record of the new person account to convert the lead to.")
  private Map<String, Object> relatedPersonAccountRecord;

  public String getLeadId() {
    return leadId;
  }

  public void setLeadId(String leadId) {
    this.leadId = leadId;
  }

  public String getContactId() {
    return contactId;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public boolean isSendEmailToOwner() {
    return sendEmailToOwner;
  }

  public void setSendEmailToOwner(boolean sendEmailToOwner) {
    this.sendEmailToOwner = sendEmailToOwner;
  }

  public String getOpportunityName() {
    return opportunityName;
  }

  public void setOpportunityName(String opportunityName) {
    this.opportunityName = opportunityName;
  }

  public boolean isDoNotCreateOpportunity() {
    return doNotCreateOpportunity;
  }

  public void setDoNotCreateOpportunity(boolean doNotCreateOpportunity) {
    this.doNotCreateOpportunity = doNotCreateOpportunity;
  }

  public String getConvertedStatus() {
    return convertedStatus;
  }

  public void setConvertedStatus(String convertedStatus) {
    this.convertedStatus = convertedStatus;
  }

  public boolean isOverWriteLeadSource() {
    return overWriteLeadSource;
  }

  public void setOverWriteLeadSource(boolean overWriteLeadSource) {
    this.overWriteLeadSource = overWriteLeadSource;
  }

  public String getOpportunityId() {
    return opportunityId;
  }

  public void setOpportunityId(String opportunityId) {
    this.opportunityId = opportunityId;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public String getRelatedPersonAccountId() {
    return relatedPersonAccountId;
  }

  public void setRelatedPersonAccountId(String relatedPersonAccountId) {
    this.relatedPersonAccountId = relatedPersonAccountId;
  }

  public Map<String, Object> getRelatedPersonAccountRecord() {
    return relatedPersonAccountRecord;
  }

  public void setRelatedPersonAccountRecord(Map<String, Object> relatedPersonAccountRecord) {
    this.relatedPersonAccountRecord = relatedPersonAccountRecord;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    LeadConvertRequest that = (LeadConvertRequest) o;
    // The three booleans are compared with == first, which is cheap. The rest use Objects.equals,
    // so a field that is null on both sides counts as equal, and the map is compared entry by
    // entry.
    return sendEmailToOwner == that.sendEmailToOwner && doNotCreateOpportunity == that.doNotCreateOpportunity &&
        overWriteLeadSource == that.overWriteLeadSource && Objects.equals(leadId, that.leadId) && Objects.equals(contactId, that.contactId) &&
        Objects.equals(accountId, that.accountId) && Objects.equals(opportunityName, that.opportunityName) &&
        Objects.equals(convertedStatus, that.convertedStatus) && Objects.equals(opportunityId, that.opportunityId) &&
        Objects.equals(ownerId, that.ownerId) && Objects.equals(relatedPersonAccountId, that.relatedPersonAccountId) &&
        Objects.equals(relatedPersonAccountRecord, that.relatedPersonAccountRecord);
  }

  @Override
  public int hashCode() {
    // Covers the same twelve fields as equals, so equal requests hash alike. Changing the map
    // after the request is placed in a hash-based collection changes its hash.
    return Objects.hash(leadId, contactId, accountId, sendEmailToOwner, opportunityName, doNotCreateOpportunity, convertedStatus,
                        overWriteLeadSource, opportunityId, ownerId, relatedPersonAccountId, relatedPersonAccountRecord);
  }

  @Override
  public String toString() {
    // String fields are wrapped in single quotes and booleans are printed bare. A null string
    // prints as 'null', which cannot be told apart from the literal text "null". The map is
    // rendered through its own toString, inside quotes.
    return "LeadConvertRequest{" +
        "leadId='" + leadId + '\'' +
        ", contactId='" + contactId + '\'' +
        ", accountId='" + accountId + '\'' +
        ", sendEmailToOwner=" + sendEmailToOwner +
        ", opportunityName='" + opportunityName + '\'' +
        ", doNotCreateOpportunity=" + doNotCreateOpportunity +
        ", convertedStatus='" + convertedStatus + '\'' +
        ", overWriteLeadSource=" + overWriteLeadSource +
        ", opportunityId='" + opportunityId + '\'' +
        ", ownerId='" + ownerId + '\'' +
        ", relatedPersonAccountId='" + relatedPersonAccountId + '\'' +
        ", relatedPersonAccountRecord='" + relatedPersonAccountRecord + '\'' +
        '}';
  }
}
