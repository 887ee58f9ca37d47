/*
 * Mutable, serializable holder for the inputs of one username-password token request; it only
 * stores them, with no checks, and each field stays null until its setter is called.
 */
package org.mule.extension.salesforce.internal.service.connection.util.login;

import java.io.Serializable;

/**
 * A username-password token request: the connected app's client id and secret, the token endpoint and the user's credentials.
 */
public class BasicAuthRequest implements Serializable {

  /**
   * Fixed so that a serialized request can be read back while the fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  private String clientId;
  private String clientSecret;
  /**
   * The token endpoint the request goes to, kept as a plain string.
   */
  private String url;
  private String username;
  private String password;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
