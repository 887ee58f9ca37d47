/*
 * Reads access_token and instance_url from a token endpoint's JSON answer. A missing key leaves
 * its field null instead of throwing, because optString is given null as the default.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import org.json.JSONObject;

/**
 * The answer of an OAuth token endpoint.
 */
public class AccessTokenResponse {

  private final String accessToken;
  private final String instanceUrl;

  public AccessTokenResponse(JSONObject content) {
    this.accessToken = content.optString("access_token", null);
    this.instanceUrl = content.optString("instance_url", null);
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getInstanceUrl() {
    return instanceUrl;
  }
}
