/*
 * Provides Data Cloud connections authenticated with the OAuth client credentials grant.
 * createConnection builds a form body from the consumer key and secret and has an
 * AccessTokenClient exchange it for a data-space token. It wraps the result in a
 * DataCloudConnection and then remembers that connection's base URI for getBaseUri. Any failure in
 * these steps is rethrown as ConnectionProviderException with RestError.UNAUTHORIZED.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.BaseConnectionProvider;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.TlsParameterGroup;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectors.sdc.internal.connection.custom.DataCloudConnection;
import com.garletia.connectors.sdc.internal.error.exception.custom.ConnectionProviderException;

import java.util.function.Supplier;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

@Alias("oauth-client-credentials")
@DisplayName("OAuth Client Credentials")
public class ClientCredentialsConnectionProvider extends BaseConnectionProvider {

    @DisplayName("Consumer key")
    @Summary("Consumer key for Salesforce connected app")
    @Parameter
    private String consumerKey;

    @DisplayName("Consumer secret")
    @Summary("Your application's client secret (consumer secret in Remote Access Detail)")
    @Parameter
    private String consumerSecret;

    /**
     * Either a bare host or the full token URL works, because AccessTokenClient appends the token
     * path only when it is missing.
     */
    @Example("https://domain.my.salesforce.com")
    @DisplayName("Token endpoint")
    @Summary("URL pointing to the server responsible for providing the authentication token")
    @Optional(defaultValue = "https://domain.my.salesforce.com/services/oauth2/token")
    @Parameter
    private String tokenEndpoint;

    @Example("default")
    @DisplayName("Data Space")
    @Summary("Filters results from this data space only")
    @Parameter
    @Optional(defaultValue = "default")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    private String dataSpace;

    /**
     * Null until createConnection succeeds at least once; afterwards it holds the base URI of the
     * most recent connection.
     */
    private String baseUri;
    @ParameterGroup(name = "tls")
    private OptionalTlsParameterGroup tlsConfig;
    /**
     * Lets the second constructor supply a fixed AccessTokenClient, while the default constructor
     * builds one on demand.
     */
    private Supplier<AccessTokenClient> accessTokenClientSupplier;
    private AccessTokenClient accessTokenClient;

    public ClientCredentialsConnectionProvider() {
        // The client is built on first use, because the lambda reads tokenEndpoint and dataSpace
        // only when it runs, after the runtime has injected the parameters. Once the client is
        // cached, later changes to those fields are not picked up.
        accessTokenClientSupplier = () -> {
            if (accessTokenClient == null) {
                accessTokenClient = new AccessTokenClient(tokenEndpoint, dataSpace);
            }
            return accessTokenClient;
        };
    }

    public ClientCredentialsConnectionProvider(AccessTokenClient accessTokenClient) {
        accessTokenClientSupplier = () -> accessTokenClient;
    }

    @Override
    public String getBaseUri() {
        return this.baseUri;
    }

    @Override
    public java.util.Optional<TlsParameterGroup> getTlsConfig() {
        // Empty when the tls group resolves to null.
        return java.util.Optional.ofNullable(tlsConfig);
    }

    @Override
    protected RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                              MultiMap<String, String> defaultQueryParams,
                                              MultiMap<String, String> defaultHeaders) {
        try {
            // Each call rebuilds the body and requests fresh tokens, so every new connection,
            // including one made after a 401 reconnect, gets a new token.
            URLEncodedRequestBody requestBody = new URLEncodedRequestBody()
                    .put("client_id", consumerKey)
                    .put("client_secret", consumerSecret)
                    .put("grant_type", "client_credentials");
            AccessTokenResponse tokenResponse = accessTokenClientSupplier.get()
                    .exchangeJwtForCoreAccessTokenAndGetCdpJwt(httpClient, requestBody);
            DataCloudConnection connection = new DataCloudConnection(getConfigName(),
                    httpClient, authentication, defaultQueryParams, defaultHeaders, getExpressionLanguage(),
                    tokenResponse);
            // Read back from the connection so it holds the https-prefixed instance URL rather
            // than the token endpoint.
            this.baseUri = connection.getBaseUri();
            return connection;
        } catch (Exception e) {
            throw new ConnectionProviderException(RestError.UNAUTHORIZED, e);
        }
    }
}
