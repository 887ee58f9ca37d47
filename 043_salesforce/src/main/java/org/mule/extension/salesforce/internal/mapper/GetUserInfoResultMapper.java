/*
 * Copies each field of the Partner get-user-info result one to one onto the connector's
 * GetUserInfoResult. No value is converted, defaulted or validated, so whatever the SOAP object
 * holds, null fields included, reaches the client unchanged.
 */
package org.mule.extension.salesforce.internal.mapper;

import org.mule.extension.salesforce.api.utility.GetUserInfoResult;

public class GetUserInfoResultMapper {
  /**
   * The input is dereferenced on the first getter call, so a null argument throws
   * NullPointerException. Any field added to the DTO needs its own setter call here, because
   * nothing copies fields automatically.
   */
  public GetUserInfoResult map(com.sforce.soap.partner.GetUserInfoResult getUserInfoResultFromSalesforce) {
    GetUserInfoResult getUserInfoResultExposedToClient = new GetUserInfoResult();
    // Accessibility mode is the one value read through an is-prefixed boolean getter; every other
    // value here uses a get-prefixed getter.
    getUserInfoResultExposedToClient.setAccessibilityMode(getUserInfoResultFromSalesforce.isAccessibilityMode());
    getUserInfoResultExposedToClient.setCurrencySymbol(getUserInfoResultFromSalesforce.getCurrencySymbol());
    // The attachment size limit is copied as the raw number, with no unit conversion.
    getUserInfoResultExposedToClient.setOrgAttachmentFileSizeLimit(getUserInfoResultFromSalesforce.getOrgAttachmentFileSizeLimit());
    getUserInfoResultExposedToClient.setOrgDefaultCurrencyIsoCode(getUserInfoResultFromSalesforce.getOrgDefaultCurrencyIsoCode());
    getUserInfoResultExposedToClient.setOrgDefaultCurrencyLocale(getUserInfoResultFromSalesforce.getOrgDefaultCurrencyLocale());
    getUserInfoResultExposedToClient.setOrgDisallowHtmlAttachments(getUserInfoResultFromSalesforce.getOrgDisallowHtmlAttachments());
    getUserInfoResultExposedToClient.setOrgHasPersonAccounts(getUserInfoResultFromSalesforce.getOrgHasPersonAccounts());
    getUserInfoResultExposedToClient.setOrganizationId(getUserInfoResultFromSalesforce.getOrganizationId());
    getUserInfoResultExposedToClient.setOrganizationMultiCurrency(getUserInfoResultFromSalesforce.getOrganizationMultiCurrency());
    getUserInfoResultExposedToClient.setOrganizationName(getUserInfoResultFromSalesforce.getOrganizationName());
    getUserInfoResultExposedToClient.setProfileId(getUserInfoResultFromSalesforce.getProfileId());
    getUserInfoResultExposedToClient.setRoleId(getUserInfoResultFromSalesforce.getRoleId());
    // The session validity is passed through as a plain count of seconds rather than being turned
    // into a date or a duration.
    getUserInfoResultExposedToClient.setSessionSecondsValid(getUserInfoResultFromSalesforce.getSessionSecondsValid());
    getUserInfoResultExposedToClient.setUserDefaultCurrencyIsoCode(getUserInfoResultFromSalesforce.getUserDefaultCurrencyIsoCode());
    getUserInfoResultExposedToClient.setUserEmail(getUserInfoResultFromSalesforce.getUserEmail());
    getUserInfoResultExposedToClient.setUserFullName(getUserInfoResultFromSalesforce.getUserFullName());
    getUserInfoResultExposedToClient.setUserId(getUserInfoResultFromSalesforce.getUserId());
    getUserInfoResultExposedToClient.setUserLanguage(getUserInfoResultFromSalesforce.getUserLanguage());
    getUserInfoResultExposedToClient.setUserLocale(getUserInfoResultFromSalesforce.getUserLocale());
    getUserInfoResultExposedToClient.setUserName(getUserInfoResultFromSalesforce.getUserName());
    getUserInfoResultExposedToClient.setUserTimeZone(getUserInfoResultFromSalesforce.getUserTimeZone());
    getUserInfoResultExposedToClient.setUserType(getUserInfoResultFromSalesforce.getUserType());
    getUserInfoResultExposedToClient.setUserUiSkin(getUserInfoResultFromSalesforce.getUserUiSkin());

    return getUserInfoResultExposedToClient;
  }

}
