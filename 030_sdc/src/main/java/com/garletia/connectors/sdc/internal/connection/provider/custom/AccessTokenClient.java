/*
 * Obtains a Data Cloud token in two POST steps. First the supplied form body goes to the core
 * OAuth token endpoint. Then the returned access token is exchanged at the instance's a360 token
 * endpoint for a token scoped to a data space. Both calls go through post, which rejects any
 * status other than 200 and parses the JSON body into an AccessTokenResponse, unzipping it first
 * when the response is gzip-encoded. Failures are reported as ConnectionProviderException carrying
 * RestError.UNAUTHORIZED.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectors.sdc.internal.error.exception.custom.ConnectionProviderException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public class AccessTokenClient {

    private static final String TOKEN_ENDPOINT = "/services/oauth2/token";
    private static final String DEFAULT_SPACE = "default";
    private String loginUrl = "https://login.salesforce.com";
    /**
     * May be null, in which case the exchange falls back to the data space named default.
     */
    private String dataSpace;

    public AccessTokenClient(String loginUrl, String dataSpace) {
        this.loginUrl = loginUrl;
        this.dataSpace = dataSpace;
    }

    /**
     * Accepts either a full token URL or a bare host: a login URL that already contains
     * /services/oauth2/token is used unchanged, and otherwise that path is appended to the host.
     */
    private String getTokenEndpointURL() {
        if (loginUrl.contains(TOKEN_ENDPOINT)) {
            return loginUrl;
        }
        return loginUrl + TOKEN_ENDPOINT;
    }

    /**
     * Uses the instance URL from the first (core) response exactly as given, so that value must
     * already include its scheme to form a valid request URI.
     */
    private String getCDPTokenEndpoint(AccessTokenResponse response) {
        return response.getInstanceUrl() + "/services/a360/token";
    }

    public AccessTokenResponse exchangeJwtForCoreAccessTokenAndGetCdpJwt(HttpClient httpClient, URLEncodedRequestBody request) {
        String tokenEndPointURL = getTokenEndpointURL();
        try {
            // The request body is sent verbatim, so the caller chooses the grant type through the
            // body it builds.
            AccessTokenResponse coreAccessTokenResponse = post(httpClient, tokenEndPointURL, request.toString());
            String a360TokenEndpoint = getCDPTokenEndpoint(coreAccessTokenResponse);

            URLEncodedRequestBody accessTokenExchangeParameters = new URLEncodedRequestBody();
            accessTokenExchangeParameters.put("grant_type", "urn:salesforce:grant-type:external:cdp")
                    .put("subject_token_type", "urn:ietf:params:oauth:token-type:access_token")
                    .put("subject_token", coreAccessTokenResponse.getAccessToken())
                    .put("dataspace", dataSpace != null ? dataSpace : DEFAULT_SPACE);
            // Only this second response is returned; the core token serves solely as the subject
            // token of the exchange.
            AccessTokenResponse a360TokenResponse = post(httpClient, a360TokenEndpoint, accessTokenExchangeParameters.toString());
            return a360TokenResponse;
        } catch (IOException | TimeoutException e) {
            throw new ConnectionProviderException("Failed to authorize client.", RestError.UNAUTHORIZED, e);
        }
    }

    private JSONObject getContent(HttpResponse response) throws IOException {
        HttpEntity responseEntity = response.getEntity();

        if (responseEntity != null) {
            // Header lookup uses the lowercase name and an exact match on gzip; any other encoding
            // value leaves the stream read as is.
            Object contentEncodingHeader = response.getHeaders().get("content-encoding");

            try (InputStream inStream = (contentEncodingHeader != null && contentEncodingHeader.equals("gzip")) ?
                    new GZIPInputStream(responseEntity.getContent()) : responseEntity.getContent()) {
                final JSONObject jsonObj = new JSONObject(new JSONTokener(inStream));
                return jsonObj;
            }
        }

        // Reached when the response has no entity, so an empty 200 reply still fails
        // authorization.
        throw new ConnectionProviderException("No content for HTTPResponse.", RestError.UNAUTHORIZED);
    }

    private AccessTokenResponse post(HttpClient httpClient, String uri, String requestBody) throws IOException, TimeoutException {
        HttpRequest request = ((HttpRequestBuilder) HttpRequest.builder()
                .method(HttpConstants.Method.POST)
                .uri(uri)
                .addHeader("Content-Type", "application/x-www-form-urlencoded"))
                .entity(new ByteArrayHttpEntity(requestBody.getBytes(StandardCharsets.UTF_8)))
                .build();

        HttpResponse response = httpClient.send(request);

        if (response.getStatusCode() != 200) {
            throw new ConnectionProviderException("Call to " + uri + " failed with status code " +
                    response.getStatusCode(), RestError.UNAUTHORIZED);
        }

        JSONObject content = getContent(response);

        return new AccessTokenResponse(content);
    }
}
