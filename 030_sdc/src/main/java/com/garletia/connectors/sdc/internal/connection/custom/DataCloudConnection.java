/*
 * Extends the shared REST connection so every request carries a Data Cloud bearer token and a
 * fixed User-Agent. The base URL is taken from the instance URL in the token response. A 401 reply
 * becomes a ConnectionException instead of going through the inherited error handling. An expired
 * token therefore shows up as a connection failure, and a fresh connection with a new token can
 * replace this one.
 */
package com.garletia.connectors.sdc.internal.connection.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.DefaultRestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.sdc.internal.connection.provider.custom.AccessTokenResponse;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.core.api.config.MuleManifest;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCloudConnection extends DefaultRestConnection {

    private static final Logger logger = LoggerFactory.getLogger(DataCloudConnection.class);
    /**
     * Built once at class load from the runtime's product version, so every request from every
     * instance sends the same value.
     */
    private static final String USER_AGENT = "Mule/" + MuleManifest.getProductVersion() + " SalesforceDataCloud";
    /**
     * Fixed for the life of the connection; nothing here refreshes it, so a new token means a new
     * connection.
     */
    private AccessTokenResponse tokenResponse;

    public DataCloudConnection(String configName, HttpClient httpClient, HttpAuthentication authentication,
        MultiMap<String, String> defaultQueryParams, MultiMap<String, String> defaultHeaders,
        ExpressionLanguage expressionLanguage, AccessTokenResponse tokenResponse) {
        super("https://" + tokenResponse.getInstanceUrl(), configName, httpClient, authentication,
                defaultQueryParams, defaultHeaders, expressionLanguage);
        this.tokenResponse = tokenResponse;
    }

    @Override
    protected void handleResponseError(HttpResponse response, MediaType defaultResponseMediaType, CompletableFuture<Result<InputStream, HttpResponseAttributes>> future, StreamingHelper streamingHelper, RestError error) {
        // Only the UNAUTHORIZED case is diverted; all other errors fall through to the inherited
        // handler unchanged.
        if (error == RestError.UNAUTHORIZED) {
            logger.warn("Unauthorized error, token presumed expired. If reconnection strategy has been enabled, " +
                    "connector will attempt to reauthorize.");
            future.completeExceptionally(new ConnectionException("401 status code obtained. " +
                    "Token presumed expired."));
        }
        else {
            super.handleResponseError(response,defaultResponseMediaType, future, streamingHelper, error);
        }
    }

    @Override
    protected HttpRequest buildRequest(RestRequestBuilder requestBuilder) {
        // Added on each request rather than as a default header, and it reads the token stored at
        // construction.
        requestBuilder.addHeader("Authorization", "Bearer " + tokenResponse.getAccessToken());
        requestBuilder.addHeader("User-Agent", USER_AGENT);
        return super.buildRequest(requestBuilder);
    }
}
