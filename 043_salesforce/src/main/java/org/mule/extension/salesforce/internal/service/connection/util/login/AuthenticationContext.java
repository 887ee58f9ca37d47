/*
 * Mutable, serializable holder for the fields of a token endpoint response; each value is set
 * separately through its setter and read back unchanged, with no validation, so any field may
 * still be null.
 */
package org.mule.extension.salesforce.internal.service.connection.util.login;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * What a token endpoint answered: the identity URL, access token, instance URL, issue time, signature and token type.
 */
public class AuthenticationContext implements Serializable {

  /**
   * The fixed serialVersionUID lets a serialized instance be read back while the class keeps
   * compatible fields.
   */
  private static final long serialVersionUID = 1L;

  private String id;
  private String accessToken;
  private String instanceUrl;
  /**
   * LocalDateTime carries no zone or offset, so the issue time is in whatever zone the code that
   * sets it converted to.
   */
  private LocalDateTime issuedAt;
  private String signature;
  private String tokenType;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }

  public void setInstanceUrl(String instanceUrl) {
    this.instanceUrl = instanceUrl;
  }

  public LocalDateTime getIssuedAt() {
    return issuedAt;
  }

  public void setIssuedAt(LocalDateTime issuedAt) {
    this.issuedAt = issuedAt;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public String getTokenType() {
    return tokenType;
  }

  public void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }
}
