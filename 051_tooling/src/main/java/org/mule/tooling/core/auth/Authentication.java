/*
 * Gson target for the token response, mapping its snake_case JSON keys onto fields.
 */
package org.mule.tooling.core.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The accounts service's answer to a token request.
 */
public class Authentication {

  @SerializedName("access_token")
  private String accessToken;

  @SerializedName("token_type")
  private String tokenType;

  /**
   * Boxed, so a response without expires_in leaves it null.
   */
  @SerializedName("expires_in")
  private Long expiresIn;

  public String getAccessToken() {
    return accessToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public Long getExpiresIn() {
    return expiresIn;
  }
}
