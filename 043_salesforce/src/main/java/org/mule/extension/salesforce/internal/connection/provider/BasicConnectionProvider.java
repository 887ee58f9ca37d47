/*
 * Provides the username/password connection for Salesforce. It turns its configured parameters
 * into a ConnectorConfigBuilder for the inherited connect() flow, then logs the resulting
 * connection with its session id masked. The same fallback order picks both the service endpoint
 * and the API version: the service endpoint parameter, then the authorization URL, then
 * DEFAULT_LOGIN_URL. The cached-provider contract means one established connection is reused
 * rather than opened per operation.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Optional.ofNullable;
import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ESTABLISHING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;
import static org.mule.runtime.extension.api.annotation.param.display.Placement.ADVANCED_TAB;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.BasicAuth;
import org.mule.sdk.api.annotation.semantics.connectivity.Url;
import org.mule.sdk.api.annotation.semantics.security.SecurityToken;
import org.mule.sdk.api.annotation.semantics.security.SessionId;
import org.mule.sdk.api.annotation.semantics.security.Username;

@Alias("basic")
@DisplayName("Basic Authentication [Supported only till v64 - please refer to the reference doc.]")
@BasicAuth
public class BasicConnectionProvider extends AbstractConnectionProvider implements CachedConnectionProvider<SalesforceConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BasicConnectionProvider.class);

  /**
   * Default login endpoint. Its last path segment is also the API version that getApiVersion
   * parses when neither URL parameter is set.
   */
  public static final String DEFAULT_LOGIN_URL = "https://login.salesforce.com/services/Soap/u/66.0";

  @Parameter
  @Username
  @Placement(order = 1)
  private String username;

  @Password
  @Parameter
  @Placement(order = 2)
  private String password;

  @Summary("User's security token")
  @Optional
  @Parameter
  @Placement(order = 3)
  @SecurityToken
  private String securityToken;

  @DisplayName("Authorization URL")
  @Summary("Web service URL responsible for user authentication. Defaults to the latest api version supported by the connector")
  @Example("https://login.salesforce.com/services/Soap/u/66.0")
  @Url
  @Optional
  @Parameter
  @Placement(order = 4)
  private String url;

  @Optional
  @SessionId
  @Parameter
  @Placement(tab = ADVANCED_TAB, order = 4)
  private String sessionId;

  @Summary("Specifies the service endpoint")
  @Example("https://host:port/other1/other2")
  @Url
  @Optional
  @Parameter
  @Placement(tab = ADVANCED_TAB, order = 5)
  private String serviceEndpoint;

  @Override
  public SalesforceConnection connect() throws ConnectionException {
    connectorLogger.trace(ESTABLISHING, " \"Basic Connection\" to Salesforce");
    // The connection itself is built by the parent class; this provider only adds logging around
    // it.
    SalesforceConnection salesforceConnection = super.connect();
    // The session id is masked before it reaches the debug log, and the supplier is evaluated only
    // when debug output is enabled.
    connectorLogger.debug("BasicConnectionProvider returning a new connection", () -> quickMap("connection", salesforceConnection,
                                                                                               "sessionId",
                                                                                               SalesforceUtils
                                                                                                   .maskSessionId(salesforceConnection
                                                                                                       .getSessionId())));
    return salesforceConnection;
  }

  @Override
  protected ConnectorConfigBuilder createConnectionConfigBuilder() {
    connectorLogger.trace(ENTERING, "config builder section");
    ConnectorConfigBuilder connectorConfigBuilder = new ConnectorConfigBuilder();
    connectorConfigBuilder.withEndpoint(getServiceEndpoint());
    // With no authorization URL configured, authentication goes to the default login endpoint.
    connectorConfigBuilder.withAuthEndpoint(ofNullable(url).orElse(DEFAULT_LOGIN_URL));
    connectorConfigBuilder.withUsername(username);
    // The security token is appended directly to the password, as one credential string; a null
    // token becomes an empty string, so only the password is sent.
    connectorConfigBuilder.withPassword(password + defaultString(securityToken));
    connectorConfigBuilder.withSessionId(getSessionId());
    connectorLogger.trace(EXITING, "config builder section");
    return connectorConfigBuilder;
  }

  @Override
  protected String getServiceEndpoint() {
    // Fallback chain: an explicit service endpoint wins, otherwise the authorization URL is
    // reused, otherwise the default; the result is never null.
    return ofNullable(serviceEndpoint).orElse(ofNullable(url).orElse(DEFAULT_LOGIN_URL));
  }

  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) {
    return username;
  }

  @Override
  public Double getApiVersion() {
    try {
      String serviceEndpointOrUrl = ofNullable(serviceEndpoint).orElse(ofNullable(url).orElse(DEFAULT_LOGIN_URL));
      // The version is the text after the last slash, so an endpoint ending in /u/58.0 yields
      // 58.0.
      return Double.parseDouble(serviceEndpointOrUrl.substring(serviceEndpointOrUrl.lastIndexOf('/') + 1));
    } catch (NullPointerException | NumberFormatException e) {
      connectorLogger
          .warn("compute API version", "an exception has occurred",
                "Falling into default version", e, () -> quickMap("defaultVersion", "66.0"));
      // On a parse failure the version falls back to 66.0, matching the default login endpoint,
      // instead of failing the connection.
      return Double.valueOf("66.0");
    }
  }

  @Override
  public String getSessionId () {
    return this.sessionId;
  }
}
