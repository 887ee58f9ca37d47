/*
 * Opens a Data Cloud connection using the OAuth username-password grant. The app and user
 * credentials are posted as a form body through the access token client, and the token response is
 * wrapped in a DataCloudConnection. The client is reached through a supplier, so audienceUrl and
 * dataSpace are read when the first connection is made. The second constructor can supply a
 * ready-made client instead. getBaseUri reflects the last connection built.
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
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

@Alias("oauth-user-pass")
@DisplayName("OAuth Username Password")
public class UserNamePasswordConnectionProvider extends BaseConnectionProvider {

    @DisplayName("Consumer key")
    @Summary("Consumer key for Salesforce connected app")
    @Parameter
    private String clientId;

    @DisplayName("Consumer secret")
    @Summary("Your application's client secret (consumer secret in Remote Access Detail)")
    @Parameter
    private String clientSecret;

    @DisplayName("Username")
    @Summary("Username used to initialize the session")
    @Parameter
    private String username;

    @DisplayName("Password")
    @Summary("Password used to authenticate the user")
    @Parameter
    @Password
    private String password;

    @Example("https://login.salesforce.com")
    @DisplayName("Audience url")
    @Summary("Identifies the authorization server as an intended audience")
    @Parameter
    private String audienceUrl;

    /**
     * Defaults to the literal "default" and must be a fixed value because expressions are not
     * supported. It is passed to the token client together with audienceUrl.
     */
    @Example("default")
    @DisplayName("Data Space")
    @Summary("Filter results to Data Space")
    @Parameter
    @Optional(defaultValue = "default")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    private String dataSpace;

    /**
     * Null until a connection succeeds; after that it holds the base URI of the most recent
     * connection.
     */
    private String baseUri;

    @ParameterGroup(name = "tls")
    private OptionalTlsParameterGroup tlsConfig;

    @Override
    public String getBaseUri() {
        return baseUri;
    }

    /**
     * Returns an empty Optional when no tls group is configured.
     */
    @Override
    public java.util.Optional<TlsParameterGroup> getTlsConfig() {
        return java.util.Optional.ofNullable(tlsConfig);
    }

    private Supplier<AccessTokenClient> accessTokenClientSupplier;
    private AccessTokenClient accessTokenClient;

    /**
     * The client is built on first use, once the parameter fields have been set, and is then
     * cached. Later parameter changes are not seen by the cached client.
     */
    public UserNamePasswordConnectionProvider() {
        accessTokenClientSupplier = () -> {
            if (accessTokenClient == null) {
                accessTokenClient = new AccessTokenClient(audienceUrl, dataSpace);
            }
            return accessTokenClient;
        };
    }

    /**
     * The supplier always returns the given client, and the cached field stays null.
     */
    public UserNamePasswordConnectionProvider(AccessTokenClient accessTokenClient) {
        this.accessTokenClientSupplier = () -> accessTokenClient;
    }

    @Override
    protected RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                              MultiMap<String, String> defaultQueryParams,
                                              MultiMap<String, String> defaultHeaders) {
        try {
            // The password grant sends both the app's credentials and the user's credentials in
            // the form body.
            URLEncodedRequestBody requestBody = new URLEncodedRequestBody()
                    .put("client_id", clientId)
                    .put("client_secret", clientSecret)
                    .put("username", username)
                    .put("password", password)
                    .put("grant_type", "password");

            // This is the same exchange call the JWT flow uses; only the form body differs.
            AccessTokenResponse tokenResponse = accessTokenClientSupplier.get()
                    .exchangeJwtForCoreAccessTokenAndGetCdpJwt(httpClient, requestBody);

            DataCloudConnection connection = new DataCloudConnection(getConfigName(), httpClient, authentication,
                                                                     defaultQueryParams, defaultHeaders,
                                                                     getExpressionLanguage(), tokenResponse);
            // Updated only after the connection is built, so a failed attempt keeps the earlier
            // value.
            this.baseUri = connection.getBaseUri();
            return connection;

        } catch (Exception e) {
            // Any failure, including a rejected login or a problem building the connection,
            // surfaces as an UNAUTHORIZED connection error that wraps the cause.
            throw new ConnectionProviderException(RestError.UNAUTHORIZED, e);
        }
    }
}
