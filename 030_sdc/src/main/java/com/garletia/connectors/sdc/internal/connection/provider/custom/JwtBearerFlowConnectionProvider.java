/*
 * Opens a Data Cloud connection using the OAuth JWT bearer grant. It builds a signed assertion
 * from the consumer key, subject, audience and key store settings, and posts it as a form body
 * through the access token client. The returned token response is wrapped in a
 * DataCloudConnection. Both helpers are reached only through suppliers, so the parameter fields
 * are read when the first connection is made, while the second constructor can hand in ready-made
 * helpers. The base URI returned by getBaseUri is copied from the last connection built.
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
import org.mule.runtime.api.meta.model.display.PathModel;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Path;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

@Alias("oauth-jwt")
@DisplayName("OAuth JWT")

public class JwtBearerFlowConnectionProvider
        extends BaseConnectionProvider {

    @DisplayName("Consumer key")
    @Summary("Consumer key for Salesforce connected app")
    @Parameter
    private String consumerKey;

    @Example("prod/keyStoreFile.jks")
    @DisplayName("Key store")
    @Summary("Path to key store used to sign data during authentication")
    @Parameter
    @Path(type = PathModel.Type.FILE, acceptsUrls = false)
    private String keyStorePath;

    @DisplayName("Store password")
    @Summary("Password of key store")
    @Parameter
    @Password
    private String storePassword;

    @DisplayName("Certificate alias")
    @Summary("Alias of the certificate")
    @Parameter
    private String keyAlias;

    @DisplayName("Subject")
    @Summary("Username of desired Salesforce user to take action on behalf of")
    @Parameter
    private String subject;

    @Example("https://login.salesforce.com")
    @DisplayName("Audience url")
    @Summary("Identifies the authorization server as an intended audience")
    @Parameter
    private String audienceUrl;

    @Example("default")
    @DisplayName("Data Space")
    @Summary("Filter results to Data Space")
    @Parameter
    @Optional(defaultValue = "default")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    private String dataSpace;

    /**
     * Null until createConnection succeeds; after that it holds the base URI of the most recent
     * connection and is overwritten on every reconnect.
     */
    private String baseUri;

    @Override
    public String getBaseUri() {
        return baseUri;
    }

    @ParameterGroup(name = "tls")
    private OptionalTlsParameterGroup tlsConfig;

    /**
     * Returns an empty Optional when no tls group was configured.
     */
    @Override
    public java.util.Optional<TlsParameterGroup> getTlsConfig() {
        return java.util.Optional.ofNullable(tlsConfig);
    }

    /**
     * The cached fields below are filled only by the suppliers that the no-argument constructor
     * installs.
     */
    private Supplier<AccessTokenClient> accessTokenClientSupplier;
    private AccessTokenClient accessTokenClient;
    private Supplier<JwtTokenCreator> jwtTokenCreatorSupplier;
    private JwtTokenCreator jwtTokenCreator;

    /**
     * The helpers are built lazily on the first get, not here, because the annotated parameter
     * fields are only set after the object exists. Once built they are cached, so later changes to
     * consumerKey, audienceUrl or the other fields do not reach them.
     */
    public JwtBearerFlowConnectionProvider() {
        accessTokenClientSupplier = () -> {
            if (accessTokenClient == null) {
                accessTokenClient = new AccessTokenClient(audienceUrl, dataSpace);
            }
            return accessTokenClient;
        };
        jwtTokenCreatorSupplier = () -> {
            if (jwtTokenCreator == null) {
                jwtTokenCreator = new JwtTokenCreator(consumerKey, subject, audienceUrl, keyStorePath, storePassword,
                                                      keyAlias);
            }
            return jwtTokenCreator;
        };
    }

    /**
     * The given helpers are returned on every call; the cached fields stay null and no parameter
     * field is read.
     */
    public JwtBearerFlowConnectionProvider(AccessTokenClient accessTokenClient, JwtTokenCreator jwtTokenCreator) {
        this.accessTokenClientSupplier = () -> accessTokenClient;
        this.jwtTokenCreatorSupplier = () -> jwtTokenCreator;
    }

    @Override
    protected RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                              MultiMap<String, String> defaultQueryParams,
                                              MultiMap<String, String> defaultHeaders) {
        AccessTokenResponse tokenResponse = null;
        try {
            // A fresh assertion is created on each connection attempt, even though the creator
            // itself is reused.
            String token = jwtTokenCreatorSupplier.get().createToken();
            // These are the form fields of the JWT bearer grant: the signed assertion and the
            // fixed grant-type URN.
            URLEncodedRequestBody requestBody = new URLEncodedRequestBody()
                    .put("assertion", token)
                    .put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
            tokenResponse = accessTokenClientSupplier.get()
                    .exchangeJwtForCoreAccessTokenAndGetCdpJwt(httpClient, requestBody);

            // Builds the connection from the token response plus the runtime-supplied client,
            // authentication, default query parameters and headers, and expression language.
            DataCloudConnection connection = new DataCloudConnection(getConfigName(), httpClient, authentication,
                                                                     defaultQueryParams, defaultHeaders,
                                                                     getExpressionLanguage(), tokenResponse);
            // Set only after the connection is fully built, so a failed attempt leaves the
            // previous base URI in place.
            this.baseUri = connection.getBaseUri();
            return connection;
        } catch (Exception e) {
            // Every exception in the block, whether from token creation, the token exchange or
            // building the connection, is reported as an UNAUTHORIZED connection error with the
            // cause attached.
            throw new ConnectionProviderException(RestError.UNAUTHORIZED, e);
        }
    }

}
