package org.mule.tooling.ui.contribution.apigateway.client;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer to a client credentials grant (accounts/oauth2/token), read by Gson.
 */
public class Authentication {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
