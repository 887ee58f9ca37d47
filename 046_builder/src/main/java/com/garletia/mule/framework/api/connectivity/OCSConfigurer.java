/*
 * Mutable holder for the online connector services settings: two URLs, client id and secret,
 * organization id, platform auth path and API version. Each setter returns this so calls chain, as
 * in new OCSConfigurer().setAuthUrl(a).setClientId(b). Unset fields stay null, and nothing here
 * checks or combines the values.
 */
package com.garletia.mule.framework.api.connectivity;

/**
 * The client credentials and addresses of the online connector services.
 */
public class OCSConfigurer {

  private String authUrl;
  private String serviceUrl;
  private String clientId;
  private String clientSecret;
  private String orgId;
  private String platformAuthPath;
  private String apiVersion;

  public String getAuthUrl() {
    return authUrl;
  }

  /**
   * Setters store what they are given without validation; null or blank values are kept as they
   * are.
   */
  public OCSConfigurer setAuthUrl(String authUrl) {
    this.authUrl = authUrl;
    return this;
  }

  public String getServiceUrl() {
    return serviceUrl;
  }

  public OCSConfigurer setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
    return this;
  }

  public String getClientId() {
    return clientId;
  }

  public OCSConfigurer setClientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  /**
   * The secret is held as a String field and the getter returns it as stored.
   */
  public OCSConfigurer setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
    return this;
  }

  public String getOrgId() {
    return orgId;
  }

  public OCSConfigurer setOrgId(String orgId) {
    this.orgId = orgId;
    return this;
  }

  public String getPlatformAuthPath() {
    return platformAuthPath;
  }

  public OCSConfigurer setPlatformAuthPath(String platformAuthPath) {
    this.platformAuthPath = platformAuthPath;
    return this;
  }

  public String getApiVersion() {
    return apiVersion;
  }

  /**
   * The version is kept as free text and not parsed.
   */
  public OCSConfigurer setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
    return this;
  }
}
