/*
 * Obtains OAuth access tokens for Salesforce and turns them into SOAP connection settings and
 * connection pools. Three paths fill the two shared token fields: a password-grant request, a
 * request that sends a grant type with an assertion, and values that the runtime supplies through
 * the OAuth state and the callback. Subclasses implement onPreAuthorization, which
 * createConnectionConfigBuilder calls before getServiceEndpoint and getSessionId read those
 * fields. Token requests go through send, which posts with the runtime HTTP client, unzips gzip
 * bodies and turns non-2xx answers into exceptions. getKeyStoreResourceStream opens a keystore
 * from a URL, an absolute file path or the classpath.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static org.mule.runtime.http.api.HttpConstants.Method.POST;

import static java.util.Optional.ofNullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sforce.soap.partner.PartnerConnection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.pooling.BulkConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.MetadataConnectionPool;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.error.exception.service.SalesforceException;
import org.mule.extension.salesforce.internal.error.exception.service.handlers.IOExceptionHandler;
import org.mule.extension.salesforce.internal.model.connection.provider.ProviderCarrier;
import org.mule.extension.salesforce.internal.service.connection.util.login.AuthenticationContext;
import org.mule.extension.salesforce.internal.service.connection.util.login.BasicAuthRequest;
import org.mule.extension.salesforce.internal.service.transport.transformer.JsonInputStreamToMap;
import org.mule.extension.salesforce.internal.service.transport.transformer.MapToURLEncodedNameValuePairsTransformer;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.scheduler.SchedulerConfig;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthCallbackValue;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.HttpConstants.Method;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.entity.EmptyHttpEntity;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.sdk.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;
import org.mule.sdk.api.connectivity.oauth.OAuthState;

/**
 * Holds the token state that every authentication path writes and every endpoint builder reads, so
 * a subclass only has to decide how pre-authorization fills it.
 */
public abstract class AbstractOAuthConnectionProvider extends AbstractConnectionProvider {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BasicConnectionProvider.class);

  private static final String ACCESS_TOKEN_PROPERTY = "access_token";
  private static final String INSTANCE_URL_PROPERTY = "instance_url";
  private static final String SIGNATURE_PROPERTY = "signature";
  private static final String TOKEN_TYPE_PROPERTY = "token_type";
  private static final String ISSUED_AT_PROPERTY = "issued_at";

  private static final String HTTP = "http";
  private static final String HTTPS = "https";

  private static final String TLS = "TLSv1.2";

  /**
   * MessageFormat template whose {0} takes the missing field's name; with ACCESS_TOKEN it reads
   * Not able to extract "accessToken" neither from response returned on callback nor from an
   * object store.
   */
  private static final String COULD_NOT_EXTRACT_FIELD =
      "Not able to extract \"{0}\" neither from response returned on callback nor from an object store.";
  private static final String RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION = "Runtime to handle the ConnectionException";
  private static final String GET_SERVICE_ENDPOINT = "get service endpoint";

  /**
   * One transformer instance, shared by both token requests, turns a parameter map into a
   * form-encoded body.
   */
  private MapToURLEncodedNameValuePairsTransformer mapToURLEncodedNameValuePairsTransformer =
      new MapToURLEncodedNameValuePairsTransformer();

  private static final String ACCESS_TOKEN = "accessToken";

  /**
   * Prefix for every SOAP endpoint built here, so the endpoint is https whatever scheme the
   * instance URL carries.
   */
  private static final String HTTPS_WITH_DOUBLE_SLASH = "https://";

  /**
   * Optional API version; when it is left unset, getApiVersion falls back to 65.0 and that value
   * goes into every endpoint path and pool built here.
   */
  @Parameter
  @Placement(tab = "Advanced", order = 5)
  @Example("65.0")
  @Optional
  @Summary("The API version. Defaults to the latest api version supported by the connector")
  @ExcludeFromConnectivitySchema
  private Double apiVersion;

  /**
   * Filled by the runtime from the instance_url of the OAuth callback payload; only
   * oAuthConnectionProvider reads it, and it fails when the field is null.
   */
  @OAuthCallbackValue(expression = "#[payload.instance_url]")
  private String instanceId;

  /**
   * Shared token state: the pre-authorization methods and oAuthConnectionProvider write these two
   * fields, and getServiceEndpoint, getSessionId and the pool builders read them, so a write must
   * come before any of those reads.
   */
  private String oAuth2AccessToken;
  private String oAuth2instanceId;

  /**
   * Hook that createConnectionConfigBuilder runs first; an implementation is expected to fill
   * oAuth2AccessToken and oAuth2instanceId, otherwise getServiceEndpoint throws.
   */
  protected abstract void onPreAuthorization() throws ConnectionException;

  /**
   * Runs the OAuth password grant against tokenEndpoint and stores the returned access token and
   * instance URL in the shared fields; any runtime or I/O failure comes out as a
   * ConnectionException.
   */
  protected void oauthUserPassPreAuthorization(String consumerKey, String consumerSecret, String tokenEndpoint,
                                               String username, String password, String securityToken)
      throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "pre-authorization", null);
    AuthenticationContext authenticationContext = null;

    try {
      BasicAuthRequest request = new BasicAuthRequest();
      request.setClientId(consumerKey);
      request.setClientSecret(consumerSecret);
      request.setUrl(tokenEndpoint);
      request.setUsername(username);
      // The security token is appended to the password; a null token becomes an empty string, so
      // "pass" with "TOKEN" sends "passTOKEN" and "pass" with null sends "pass".
      request.setPassword(password + StringUtils.defaultString(securityToken));

      Map<String, String> headers = new HashMap<>();

      headers.put("Content-Type",
                  "application/x-www-form-urlencoded;charset=" + StandardCharsets.UTF_8.name());

      Map<String, Object> params = new HashMap<>();
      params.put("client_id", request.getClientId());
      params.put("client_secret", request.getClientSecret());
      params.put("username", request.getUsername());
      params.put("password", request.getPassword());
      params.put("grant_type", "password");

      // send throws for any non-2xx status, so only a successful response is parsed below.
      InputStream responseStream =
          send(getHttpClient(), request.getUrl(), POST, mapToURLEncodedNameValuePairsTransformer.transform(params),
               headers);

      Map<String, Object> responseAsMap =
          new JsonInputStreamToMap().transform(responseStream);

      authenticationContext = new AuthenticationContext();
      authenticationContext.setId((String) responseAsMap.get("id"));
      authenticationContext.setAccessToken((String) responseAsMap.get("access_token"));
      authenticationContext.setInstanceUrl((String) responseAsMap.get("instance_url"));
      // issued_at is read as epoch milliseconds; if it is missing or not numeric, parseLong throws
      // a NumberFormatException, which the RuntimeException catch below turns into a
      // ConnectionException.
      long issuedAt = Long.parseLong((String) responseAsMap.get("issued_at"));
      authenticationContext
          .setIssuedAt(LocalDateTime.ofInstant(Instant.ofEpochMilli(issuedAt), ZoneId.systemDefault()));
      authenticationContext.setSignature((String) responseAsMap.get("signature"));
      authenticationContext.setTokenType((String) responseAsMap.get("token_type"));

      // Of the parsed context, only the access token and instance URL are kept in the shared
      // fields.
      this.oAuth2AccessToken = authenticationContext.getAccessToken();
      connectorLogger.debug("Access token successfully retrieved.");
      this.oAuth2instanceId = authenticationContext.getInstanceUrl();
    } catch (RuntimeException | IOException e) {
      connectorLogger.warn("obtain access token", "an exception has occurred", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION, e);
      throw new ConnectionException("Failed establishing connection with salesforce", e);
    }

    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "pre-authorization", null);
  }

  /**
   * The order matters: onPreAuthorization has to fill the token fields before getServiceEndpoint
   * and getSessionId read them.
   */
  @Override
  protected ConnectorConfigBuilder createConnectionConfigBuilder() throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "config builder section");

    onPreAuthorization();

    ConnectorConfigBuilder connectorConfigBuilder = new ConnectorConfigBuilder();
    connectorConfigBuilder.withEndpoint(getServiceEndpoint());
    connectorConfigBuilder.withSessionId(getSessionId());

    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "config builder section");

    return connectorConfigBuilder;
  }

  @Override
  protected String getServiceEndpoint() throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "getServiceEndpoint()");

    // The token is checked before the instance URL, so when both are missing the error names
    // accessToken.
    if (this.oAuth2AccessToken == null) {
      connectorLogger.warn(GET_SERVICE_ENDPOINT, "accessToken field couldn't be extracted.", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION);
      throw new ConnectionException(MessageFormat.format(COULD_NOT_EXTRACT_FIELD, ACCESS_TOKEN));
    }

    if (this.oAuth2instanceId == null) {
      connectorLogger.warn(GET_SERVICE_ENDPOINT, "instanceId field couldn't be extracted.", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION);
      throw new ConnectionException(MessageFormat.format(COULD_NOT_EXTRACT_FIELD, "instanceId"));
    }

    try {
      // A malformed instance URL fails here with a URISyntaxException, which is logged and
      // rethrown as a ConnectionException.
      URI uri = new URI(this.oAuth2instanceId);
      String result = HTTPS_WITH_DOUBLE_SLASH + uri.getHost() + "/services/Soap/u/" + getApiVersion();

      // The argument map is built in a supplier, so it is only created if the logger actually uses
      // it.
      connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "getServiceEndpoint()", () -> {
        Map<String, Object> args = new HashMap<>();
        args.put("resolvedEndpoint", result);
        return args;
      });

      return result;
    } catch (URISyntaxException e) {
      connectorLogger.warn(GET_SERVICE_ENDPOINT, "an exception occurred", RUNTIME_TO_HANDLE_THE_CONNECTION_EXCEPTION, e);
      throw new ConnectionException(e);
    }
  }

  /**
   * Posts grant_type and assertion to tokenEndpoint and stores the access_token and instance_url
   * from the JSON reply in the shared fields; other reply fields are ignored.
   */
  protected void sendAuthorizationRequestAndParseResponse(HttpClient httpClient, String tokenEndpoint, String grantType,
                                                          String jwtToken)
      throws IOException {

    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    headers.put("charset", StandardCharsets.UTF_8.name());
    // gzip is offered here, and send unwraps the body only when the response's content-encoding
    // header is exactly gzip.
    headers.put("Accept-Encoding", "gzip, deflate, sdch");

    Map<String, Object> basicAuthParams = new HashMap<>();
    basicAuthParams.put("grant_type", grantType);
    basicAuthParams.put("assertion", jwtToken);

    InputStream responseStream = send(httpClient, tokenEndpoint, POST,
                                      mapToURLEncodedNameValuePairsTransformer.transform(basicAuthParams), headers);

    InputStreamReader responseReader = new InputStreamReader(responseStream, StandardCharsets.UTF_8);
    JsonObject jsonObject = JsonParser.parseReader(responseReader).getAsJsonObject();

    // If the reply lacks either property, get returns null and getAsString throws, leaving this
    // field unchanged or only the token updated.
    this.oAuth2AccessToken = jsonObject.get(ACCESS_TOKEN_PROPERTY).getAsString();
    this.oAuth2instanceId = jsonObject.get(INSTANCE_URL_PROPERTY).getAsString();
  }

  protected InputStream getKeyStoreResourceStream(String keyStoreName)
      throws IOException, NoSuchAlgorithmException, KeyManagementException {
    InputStream keyStoreStream;

    // This is a plain substring test, so any name that contains http anywhere, even inside a file
    // name, takes the remote branch.
    if (keyStoreName.contains(HTTP) || keyStoreName.contains(HTTPS)) {
      // remote keystore: every server certificate and host name is accepted
      TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
          // leave method empty
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
          // leave method empty
        }
      }};

      SSLContext sc = SSLContext.getInstance(TLS);
      sc.init(null, trustAllCerts, new SecureRandom());
      // These defaults are static on HttpsURLConnection, so they also apply to every later
      // HttpsURLConnection in the same JVM, not only to this download.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

      HostnameVerifier allHostsValid = (hostname, sslSession) -> true;
      HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);

      // openConnection uses the defaults set just above; the stream comes from the response body.
      URL url = new URL(keyStoreName);
      keyStoreStream = url.openConnection().getInputStream();
    } else {
      Path filePath = Paths.get(keyStoreName);
      // Absolute paths are opened as files, which throws if the file does not exist.
      if (filePath.isAbsolute()) {
        keyStoreStream = new FileInputStream(keyStoreName);
      } else {
        // Relative names are looked up through the thread's context class loader; a resource that
        // is not found yields null instead of an exception.
        keyStoreStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStoreName);
      }
    }

    return keyStoreStream;
  }

  /**
   * Builds partner, bulk and metadata connection pools from the token in the OAuth state and the
   * callback's instance URL, checks one partner connection out, and returns them together in a
   * ProviderCarrier.
   */
  protected ProviderCarrier oAuthConnectionProvider(OAuthState oAuthState) throws ConnectionException {
    try {
      // The version check runs before any token is read, so a bad version fails before the shared
      // fields are overwritten.
      this.checkApiVersion();

      // A null access token in the state becomes a ConnectionException whose message names
      // accessToken.
      this.oAuth2AccessToken = ofNullable(oAuthState.getAccessToken()).orElseThrow(() -> new ConnectionException(
                                                                                                                 MessageFormat
                                                                                                                     .format(COULD_NOT_EXTRACT_FIELD,
                                                                                                                             ACCESS_TOKEN)));

      this.oAuth2instanceId = ofNullable(instanceId).orElseThrow(() -> new ConnectionException(MessageFormat.format(COULD_NOT_EXTRACT_FIELD,
                                                                                                                    "instanceId")));

      SSLContext sslContext = createSslContext(tlsContextFactory);

      connectorLogger.debug("OAuthConnectionProvider extracted the oAuth2AccessToken");

      // One-way TLS means a trust store without a key store; any other combination, or no TLS
      // context at all, gives false.
      boolean oneWayTls =
          (tlsContextFactory != null) && tlsContextFactory.isTrustStoreConfigured() && !tlsContextFactory.isKeyStoreConfigured();

      // Only the host of the instance URL is used, so any path or port in it is dropped from the
      // endpoints below.
      String host = new URI(this.oAuth2instanceId).getHost();

      ConnectorConfigBuilder connectorConfigBuilder = new ConnectorConfigBuilder();
      connectorConfigBuilder.withEndpoint(HTTPS_WITH_DOUBLE_SLASH + host + "/services/Soap/u/" + getApiVersion());
      connectorConfigBuilder.withSessionId(this.oAuth2AccessToken);
      connectorConfigBuilder.withSSLContext(sslContext, tlsContextFactory, oneWayTls);
      connectorConfigBuilder.withoutManualLogin();
      connectorConfigBuilder.withoutCompression();
      // Timeouts are converted to milliseconds and narrowed to int, as the builder expects; 30
      // seconds, for example, becomes 30000.
      connectorConfigBuilder.withReadTimeout((int) loginRequestTimeoutUnit.toMillis(loginRequestTimeout));
      connectorConfigBuilder.withConnectionTimeout((int) connectionTimeoutTimeUnit.toMillis(connectionTimeout));
      connectorConfigBuilder.withProxyConfiguration(proxyConfiguration);

      // Each pool gets its entry TTL in milliseconds, the entry limit and its own named light-CPU
      // scheduler for expiring entries.
      PartnerConnectionPool partnerConnectionPool =
          new PartnerConnectionPool(connectorConfigBuilder, objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries,
                                    getApiVersion(),
                                    schedulerService
                                        .cpuLightScheduler(SchedulerConfig.config()
                                            .withName("PartnerConnectionPoolExpirationScheduler")));

      // The bulk pool shares the partner builder, so it uses the same endpoint, session id and TLS
      // settings.
      BulkConnectionPool bulkConnectionPool =
          new BulkConnectionPool(connectorConfigBuilder, objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries,
                                 getApiVersion(),
                                 schedulerService
                                     .cpuLightScheduler(SchedulerConfig.config()
                                         .withName("BulkConnectionPoolExpirationScheduler")));

      // A partner connection is checked out before the metadata builder is made, because that
      // builder copies its username, password and auth endpoint from this connection's config.
      PartnerConnection partnerConnection = partnerConnectionPool.checkOut();

      // The metadata builder targets the /services/Soap/m/ path on the same host and reuses the
      // same token and timeouts.
      ConnectorConfigBuilder metadataConnectorConfigBuilder = new ConnectorConfigBuilder(
                                                                                         HTTPS_WITH_DOUBLE_SLASH + host
                                                                                             + "/services/Soap/m/"
                                                                                             + getApiVersion())
                                                                                                 .withSSLContext(
                                                                                                                 sslContext,
                                                                                                                 tlsContextFactory,
                                                                                                                 oneWayTls)
                                                                                                 .withUsername(partnerConnection
                                                                                                     .getConfig()
                                                                                                     .getUsername())
                                                                                                 .withPassword(partnerConnection
                                                                                                     .getConfig()
                                                                                                     .getPassword())
                                                                                                 .withAuthEndpoint(partnerConnection
                                                                                                     .getConfig()
                                                                                                     .getAuthEndpoint())
                                                                                                 .withoutManualLogin()
                                                                                                 .withoutCompression()
                                                                                                 .withSessionId(this.oAuth2AccessToken)
                                                                                                 .withConnectionTimeout((int) connectionTimeoutTimeUnit
                                                                                                     .toMillis(connectionTimeout))
                                                                                                 .withReadTimeout((int) loginRequestTimeoutUnit
                                                                                                     .toMillis(loginRequestTimeout))
                                                                                                 .withProxyConfiguration(proxyConfiguration);

      MetadataConnectionPool metadataConnectionPool =
          new MetadataConnectionPool(metadataConnectorConfigBuilder, objectTTLTimeoutUnit.toMillis(objectTTLTimeout), maxEntries,
                                     getApiVersion(),
                                     schedulerService
                                         .cpuLightScheduler(SchedulerConfig.config()
                                             .withName("MetadataConnectionPoolExpirationScheduler")));

      // The checked-out partner connection is returned alongside the pools; it is not handed back
      // to its pool here.
      return new ProviderCarrier()
          .setBulkConnectionPool(bulkConnectionPool)
          .setMetadataConnectionPool(metadataConnectionPool)
          .setPartnerConnection(partnerConnection)
          .setPartnerConnectionPool(partnerConnectionPool);
    } catch (URISyntaxException e) {
      // SalesforceException is thrown here although only ConnectionException is declared, so a bad
      // instance URL surfaces as an unchecked exception.
      throw new SalesforceException(e);
    }
  }

  /**
   * Returns whatever the last authentication path stored, or null if none has run yet.
   */
  @Override
  public String getSessionId() {
    return this.oAuth2AccessToken;
  }

  @Override
  public Double getApiVersion() {
    // A configured version wins; otherwise 65.0 is used, so endpoints end in /65.0.
    return apiVersion != null ? apiVersion : Double.valueOf("65.0");
  }

  /**
   * Sends one request and returns the body stream on a 2xx status, which the caller must close;
   * other statuses are turned into an exception built from the status code and body text.
   */
  public InputStream send(HttpClient httpClient, String uri, Method method, String requestBody,
                          Map<String, String> headers)
      throws IOException {

    // A null header map is allowed and sends the request with no headers.
    MultiMap<String, String> requestHeaders = new MultiMap<>();
    if (headers != null) {
      requestHeaders.putAll(headers);
    }

    HttpResponse response;
    try {
      // A null or empty body is sent as an empty entity, and any other text as its UTF-8 bytes;
      // the call follows redirects and passes no authentication.
      response = httpClient.send(
                                 HttpRequest.builder()
                                     .method(method)
                                     .uri(uri)
                                     .entity(ofNullable(requestBody)
                                         .filter(Predicate.isEqual("").negate())
                                         .map(body -> body.getBytes(StandardCharsets.UTF_8))
                                         .<HttpEntity>map(ByteArrayHttpEntity::new)
                                         .orElseGet(EmptyHttpEntity::new))
                                     .headers(requestHeaders)
                                     .build(),
                                 0, true, null);
    } catch (TimeoutException e) {
      // A timeout is raised as a ModuleException with the CONNECTIVITY error type instead of the
      // declared IOException.
      throw new ModuleException(e.getMessage(), SalesforceErrorType.CONNECTIVITY, e);
    }

    int statusCode = response.getStatusCode();
    if (statusCode >= 200 && statusCode < 300) {
      HttpEntity responseEntity = response.getEntity();
      if (responseEntity != null) {
        Object contentEncodingHeader =
            response.getHeaders().get("content-encoding");
        // Only an exact gzip value is unwrapped; any other encoding is returned as received.
        if (contentEncodingHeader != null && contentEncodingHeader.equals("gzip")) {
          return new GZIPInputStream(responseEntity.getContent());
        } else {
          return responseEntity.getContent();
        }
      } else {
        // A 2xx response without an entity counts as a failed authentication.
        throw new SalesforceException("Invalid response for the authentication request");
      }
    } else {
      HttpEntity httpEntity = response.getEntity();
      InputStream responseStream = httpEntity != null ? httpEntity.getContent() : null;
      // The body is read in full into the message, so a 401 gives "Invalid status code: 401,
      // response body: ..." and the handler, built with that status, returns the exception thrown
      // here.
      throw new IOExceptionHandler(null, statusCode, null).handle(new IOException(
                                                                                  String.format("Invalid status code: %d, response body: %s",
                                                                                                statusCode,
                                                                                                responseStream != null
                                                                                                    ? IOUtils
                                                                                                        .toString(responseStream)
                                                                                                    : null)));
    }
  }

}
