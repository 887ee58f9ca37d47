/*
 * Authenticates with the OAuth 2.0 JWT bearer grant. Before authorization it builds a JWT whose
 * claims are the consumer key as issuer, the principal, an audience and an expiry five minutes
 * ahead. It signs header.body with an RSA key read from the configured key store and posts the
 * resulting token to the token endpoint through the parent class's request helper. I/O and crypto
 * failures are wrapped in a SalesforceException.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Optional.ofNullable;
import static org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.runtime.api.meta.model.display.PathModel.Type.FILE;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.service.connection.oauth.SignerService;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Path;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;
import org.mule.sdk.api.annotation.semantics.connectivity.Url;
import org.mule.sdk.api.annotation.semantics.security.ClientId;
import org.mule.sdk.api.annotation.semantics.security.Username;

@Alias("jwt")
@DisplayName("OAuth JWT")
public class JWTConnectionProvider extends AbstractOAuthConnectionProvider implements CachedConnectionProvider<SalesforceConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(JWTConnectionProvider.class);

  @Parameter
  @ClientId
  @Placement(order = 1)
  private String consumerKey;

  @Parameter
  @ExcludeFromConnectivitySchema
  @Placement(order = 2)
  @Path(type = FILE)
  @Example("keyStoreFile.jks")
  private String keyStore;

  @Password
  @Parameter
  @ExcludeFromConnectivitySchema
  @Placement(order = 3)
  private String storePassword;

  @Parameter
  @Optional
  @ExcludeFromConnectivitySchema
  @Placement(order = 4)
  private String certificateAlias;

  @Parameter
  @Username
  @Placement(order = 5)
  private String principal;

  /**
   * Also the source of the audience claim when no audience URL is given, via its computed base
   * URL.
   */
  @Parameter
  @Url
  @Optional(defaultValue = "https://login.salesforce.com/services/oauth2/token")
  @Summary("URL pointing to the server responsible for providing the authentication token")
  @Example("https://host:port/other1/other2")
  @Placement(order = 6)
  private String tokenEndpoint;

  @Parameter
  @Url
  @Optional
  @Summary("Identifies the authorization server as an intended audience")
  @Example("https://login.salesforce.com")
  @Placement(order = 7)
  private String audienceUrl;

  @Override
  protected void onPreAuthorization() throws ConnectionException {
    connectorLogger.trace(ENTERING, "pre-authorization", null);
    // The key store stream stays open until signing and the token request finish, and
    // try-with-resources closes it on both success and failure.
    try (InputStream stream = getKeyStoreResourceStream(keyStore)) {
      final String jwtHeader = "{\"alg\":\"RS256\"}";
      // In MessageFormat, the single quotes around the braces make them literal, so only {0} to
      // {3} are replaced.
      final String jwtBodyFormatter = "'{'\"iss\": \"{0}\", \"prn\": \"{1}\", \"aud\": \"{2}\", \"exp\": \"{3}\"'}'";
      StringBuilder base64UrlEncodedJWT = new StringBuilder();
      base64UrlEncodedJWT.append(encodeBase64URLSafeString(jwtHeader.getBytes(StandardCharsets.UTF_8)));
      base64UrlEncodedJWT.append(".");
      MessageFormat messageFormat = new MessageFormat(jwtBodyFormatter);
      // The audience is computed from the token endpoint only when audienceUrl is null, because
      // orElseGet evaluates lazily.
      String[] args = {consumerKey, principal,
          ofNullable(audienceUrl).orElseGet(() -> SalesforceUtils.computeBaseUrl(tokenEndpoint)),
          Long.toString((System.currentTimeMillis() / 1000) + 300)};
      String jwtBody = messageFormat.format(args);
      base64UrlEncodedJWT.append(encodeBase64URLSafeString(jwtBody.getBytes(StandardCharsets.UTF_8)));
      SignerService signerService = new SignerService();
      // The signature covers the header and body segments exactly as encoded above. The key store
      // uses the JVM default type, and a null alias is handed on unchanged to the signer.
      byte[] signedBytes = signerService.signPayload("SHA256WithRSA", base64UrlEncodedJWT.toString().getBytes(StandardCharsets.UTF_8),
                                                     stream, KeyStore.getDefaultType(), storePassword.toCharArray(),
                                                     certificateAlias);
      String signedBase64URLEncodedPayload = encodeBase64URLSafeString(signedBytes);
      base64UrlEncodedJWT.append(".");
      base64UrlEncodedJWT.append(signedBase64URLEncodedPayload);
      // The assertion parameter carries the full header.body.signature string, sent with the
      // jwt-bearer grant type.
      sendAuthorizationRequestAndParseResponse(getHttpClient(), tokenEndpoint, "urn:ietf:params:oauth:grant-type:jwt-bearer",
                                               base64UrlEncodedJWT.toString());
    } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
      // The failure is logged with a hint to check credentials, then rethrown as a
      // SalesforceException that keeps the cause.
      connectorLogger.warn("generate a JWT token", "an exception has occurred", "Check credentials", e);
      throw new SalesforceException("Failed generating JWT token", e);
    }
    connectorLogger.trace(EXITING, "pre-authorization", null);
  }

  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) {
    return principal;
  }

}
