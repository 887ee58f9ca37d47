/*
 * Holds details of the session user and the organization as a flat, mutable serializable bean,
 * with one getter and setter per field. Strings start null, while the int and boolean fields start
 * at 0 and false. For those fields, a value that was never set therefore looks the same as a real
 * zero or false.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;

/**
 * Information about the user of the session and the organization.
 */
public class GetUserInfoResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean accessibilityMode;
  private String currencySymbol;
  /**
   * Being an int, it tops out at 2,147,483,647. The unit is not stated here, and no conversion is
   * applied on get or set.
   */
  private int orgAttachmentFileSizeLimit;
  /**
   * Stored as given with no format check. Compare it with userDefaultCurrencyIsoCode to see
   * whether the user's default currency differs from the organization's.
   */
  private String orgDefaultCurrencyIsoCode;
  private String orgDefaultCurrencyLocale;
  private boolean orgDisallowHtmlAttachments;
  private boolean orgHasPersonAccounts;
  /**
   * organizationId, profileId, roleId and userId are all plain strings with no format check, and
   * any of them may be null until set.
   */
  private String organizationId;
  private boolean organizationMultiCurrency;
  private String organizationName;
  private String profileId;
  private String roleId;
  /**
   * Seconds by its name. As an int it can hold about 68 years of seconds (2,147,483,647 /
   * 31,536,000 ≈ 68), and nothing here counts it down, so it keeps the value received even as the
   * session ages.
   */
  private int sessionSecondsValid;
  private String userDefaultCurrencyIsoCode;
  private String userEmail;
  private String userFullName;
  private String userId;
  /**
   * userLanguage and userLocale are separate strings that are never parsed into java.util.Locale,
   * so convert them before any locale-aware formatting.
   */
  private String userLanguage;
  private String userLocale;
  /**
   * userName and userEmail are separate fields. Nothing here keeps them equal or checks the form
   * of the email.
   */
  private String userName;
  /**
   * Kept as a string, not a java.time.ZoneId. ZoneId.of(userTimeZone) turns it into a zone and
   * throws DateTimeException if the text is not a valid zone id.
   */
  private String userTimeZone;
  private String userType;
  private String userUiSkin;

  /**
   * The boolean getters use the is prefix, which bean-property tools recognize for primitive
   * boolean only.
   */
  public boolean isAccessibilityMode() {
    return accessibilityMode;
  }

  public void setAccessibilityMode(boolean accessibilityMode) {
    this.accessibilityMode = accessibilityMode;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public void setCurrencySymbol(String currencySymbol) {
    this.currencySymbol = currencySymbol;
  }

  public int getOrgAttachmentFileSizeLimit() {
    return orgAttachmentFileSizeLimit;
  }

  public void setOrgAttachmentFileSizeLimit(int orgAttachmentFileSizeLimit) {
    this.orgAttachmentFileSizeLimit = orgAttachmentFileSizeLimit;
  }

  public String getOrgDefaultCurrencyIsoCode() {
    return orgDefaultCurrencyIsoCode;
  }

  public void setOrgDefaultCurrencyIsoCode(String orgDefaultCurrencyIsoCode) {
    this.orgDefaultCurrencyIsoCode = orgDefaultCurrencyIsoCode;
  }

  public String getOrgDefaultCurrencyLocale() {
    return orgDefaultCurrencyLocale;
  }

  public void setOrgDefaultCurrencyLocale(String orgDefaultCurrencyLocale) {
    this.orgDefaultCurrencyLocale = orgDefaultCurrencyLocale;
  }

  public boolean isOrgDisallowHtmlAttachments() {
    return orgDisallowHtmlAttachments;
  }

  public void setOrgDisallowHtmlAttachments(boolean orgDisallowHtmlAttachments) {
    this.orgDisallowHtmlAttachments = orgDisallowHtmlAttachments;
  }

  public boolean isOrgHasPersonAccounts() {
    return orgHasPersonAccounts;
  }

  public void setOrgHasPersonAccounts(boolean orgHasPersonAccounts) {
    this.orgHasPersonAccounts = orgHasPersonAccounts;
  }

  public String getOrganizationId() {
    return organizationId;
  }

  public void setOrganizationId(String organizationId) {
    this.organizationId = organizationId;
  }

  public boolean isOrganizationMultiCurrency() {
    return organizationMultiCurrency;
  }

  public void setOrganizationMultiCurrency(boolean organizationMultiCurrency) {
    this.organizationMultiCurrency = organizationMultiCurrency;
  }

  public String getOrganizationName() {
    return organizationName;
  }

  public void setOrganizationName(String organizationName) {
    this.organizationName = organizationName;
  }

  public String getProfileId() {
    return profileId;
  }

  public void setProfileId(String profileId) {
    this.profileId = profileId;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public int getSessionSecondsValid() {
    return sessionSecondsValid;
  }

  public void setSessionSecondsValid(int sessionSecondsValid) {
    this.sessionSecondsValid = sessionSecondsValid;
  }

  public String getUserDefaultCurrencyIsoCode() {
    return userDefaultCurrencyIsoCode;
  }

  public void setUserDefaultCurrencyIsoCode(String userDefaultCurrencyIsoCode) {
    this.userDefaultCurrencyIsoCode = userDefaultCurrencyIsoCode;
  }

  public String getUserEmail() {
    return userEmail;
  }

  public void setUserEmail(String userEmail) {
    this.userEmail = userEmail;
  }

  public String getUserFullName() {
    return userFullName;
  }

  public void setUserFullName(String userFullName) {
    this.userFullName = userFullName;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserLanguage() {
    return userLanguage;
  }

  public void setUserLanguage(String userLanguage) {
    this.userLanguage = userLanguage;
  }

  public String getUserLocale() {
    return userLocale;
  }

  public void setUserLocale(String userLocale) {
    this.userLocale = userLocale;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserTimeZone() {
    return userTimeZone;
  }

  public void setUserTimeZone(String userTimeZone) {
    this.userTimeZone = userTimeZone;
  }

  public String getUserType() {
    return userType;
  }

  public void setUserType(String userType) {
    this.userType = userType;
  }

  public String getUserUiSkin() {
    return userUiSkin;
  }

  public void setUserUiSkin(String userUiSkin) {
    this.userUiSkin = userUiSkin;
  }
}
