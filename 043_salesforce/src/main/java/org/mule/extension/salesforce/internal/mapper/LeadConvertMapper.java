/*
 * Converts between the connector's lead-conversion types and the Salesforce partner SOAP types, in
 * both directions. One map turns a partner LeadConvertResult into the client-facing result and
 * hands its error array to ResultMapperUtil. The other builds a partner LeadConvert request from
 * the client request plus an optional person-account SObject. The class has no fields, so calls
 * never affect one another.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.LeadConvert;
import com.sforce.soap.partner.sobject.SObject;

import org.mule.extension.salesforce.api.core.LeadConvertRequest;
import org.mule.extension.salesforce.api.core.LeadConvertResult;
import org.mule.runtime.core.api.util.StringUtils;

public class LeadConvertMapper {
    /**
     * A null input yields an empty result object rather than null, with none of its setters
     * called, so callers need no null check.
     */
    public LeadConvertResult map(com.sforce.soap.partner.LeadConvertResult leadConvertResultFromSalesforce){
        LeadConvertResult leadConvertResultExposedToClient = new LeadConvertResult();
        if (leadConvertResultFromSalesforce != null){
            leadConvertResultExposedToClient.setAccountId(leadConvertResultFromSalesforce.getAccountId());
            leadConvertResultExposedToClient.setContactId(leadConvertResultFromSalesforce.getContactId());
            leadConvertResultExposedToClient.setLeadId(leadConvertResultFromSalesforce.getLeadId());
            leadConvertResultExposedToClient.setOpportunityId(leadConvertResultFromSalesforce.getOpportunityId());
            leadConvertResultExposedToClient.setSuccess(leadConvertResultFromSalesforce.isSuccess());
            // Errors go through ResultMapperUtil, which returns an empty list when Salesforce sent
            // none.
            leadConvertResultExposedToClient.setErrors(ResultMapperUtil.map(leadConvertResultFromSalesforce.getErrors()));
        }
        return leadConvertResultExposedToClient;
    }

    /**
     * Copies each client option field by field. Some names differ between the two types:
     * isOverWriteLeadSource feeds setOverwriteLeadSource, and isSendEmailToOwner feeds
     * setSendNotificationEmail.
     */
    public LeadConvert map(LeadConvertRequest leadConvertRequestExposedToClient, SObject relatedPersonAccountRecord) {
        LeadConvert leadConvertForSalesforce = new LeadConvert();
        leadConvertForSalesforce.setLeadId(leadConvertRequestExposedToClient.getLeadId());
        leadConvertForSalesforce.setContactId(leadConvertRequestExposedToClient.getContactId());
        leadConvertForSalesforce.setAccountId(leadConvertRequestExposedToClient.getAccountId());
        leadConvertForSalesforce.setOpportunityName(leadConvertRequestExposedToClient.getOpportunityName());
        leadConvertForSalesforce.setDoNotCreateOpportunity(leadConvertRequestExposedToClient.isDoNotCreateOpportunity());
        leadConvertForSalesforce.setConvertedStatus(leadConvertRequestExposedToClient.getConvertedStatus());
        leadConvertForSalesforce.setOverwriteLeadSource(leadConvertRequestExposedToClient.isOverWriteLeadSource());
        leadConvertForSalesforce.setOpportunityId(leadConvertRequestExposedToClient.getOpportunityId());
        leadConvertForSalesforce.setOwnerId(leadConvertRequestExposedToClient.getOwnerId());
        leadConvertForSalesforce.setSendNotificationEmail(leadConvertRequestExposedToClient.isSendEmailToOwner());
        // The related person account id is set only when it is not blank, so an empty or
        // whitespace-only id leaves the partner field unset instead of sending an empty value.
        if (!StringUtils.isBlank(leadConvertRequestExposedToClient.getRelatedPersonAccountId())) {
            leadConvertForSalesforce.setRelatedPersonAccountId(leadConvertRequestExposedToClient.getRelatedPersonAccountId());
        }
        // The person account record is attached only when one is given; when both an id and a
        // record are supplied, both are set on the request.
        if (relatedPersonAccountRecord != null) {
            leadConvertForSalesforce.setRelatedPersonAccountRecord(relatedPersonAccountRecord);
        }
        return leadConvertForSalesforce;
    }
}
