/*
 * Supplies Salesforce connections authenticated with a username and password, optionally a
 * security token, a preset session id, and separate login and service URLs. The parent's connect
 * is wrapped with trace and debug logging, and createConnectionConfigBuilder turns the user
 * parameters into the builder the connection settings come from. The service endpoint and the API
 * version both resolve through the same chain: serviceEndpoint, then url, then DEFAULT_LOGIN_URL.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Optional.ofNullable;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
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
public class BasicConnectionProvider extends AbstractConnectionProvider
    implements CachedConnectionProvider<SalesforceConnection> {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(BasicConnectionProvider.class);


  /**
   * Its last path segment, 65.0, matches the version getApiVersion falls back to, so an unset URL
   * and an unparsable one yield the same version.
   */
  public static final String DEFAULT_LOGIN_URL = "https://login.salesforce.com/services/Soap/u/65.0";

  @Parameter
  @Placement(order = 1)
  @Username
  private String username;

  @Parameter
  @Placement(order = 2)
  @Password
  private String password;

  @Parameter
  @Placement(order = 3)
  @Summary("User's security token")
  @Optional
  @SecurityToken
  private String securityToken;

  @Parameter
  @Placement(order = 4)
  @DisplayName("Authorization URL")
  @Summary("Web service URL responsible for user authentication. Defaults to the latest api version supported by the connector")
  @Example(DEFAULT_LOGIN_URL)
  @Optional
  @Url
  private String url;

  @Parameter
  @Placement(tab = "Advanced", order = 4)
  @Optional
  @SessionId
  private String sessionId;

  /**
   * When set, this overrides url both as the service endpoint and as the source of the API
   * version.
   */
  @Parameter
  @Placement(tab = "Advanced", order = 5)
  @Summary("Specifies the service endpoint")
  @Example("https://host:port/other1/other2")
  @Optional
  @Url
  private String serviceEndpoint;

  @Override
  public SalesforceConnection connect() throws ConnectionException {
    connectorLogger.trace(TraceKeywords.ESTABLISHING, " \"Basic Connection\" to Salesforce");
    SalesforceConnection salesforceConnection = super.connect();
    // The details are built in a supplier, so the map is only built if debug output is produced,
    // and the session id is masked before logging.
    connectorLogger.debug("BasicConnectionProvider returning a new connection", () ->
        ConnectorLoggerImpl.quickMap("connection", salesforceConnection,
                                     "sessionId",
                                     SalesforceUtils.maskSessionId(salesforceConnection.getSessionId())
        ));
    return salesforceConnection;
  }

  @Override
  protected ConnectorConfigBuilder createConnectionConfigBuilder() {
    connectorLogger.trace(TraceKeywords.ENTERING, "config builder section");

    ConnectorConfigBuilder connectorConfigBuilder = new ConnectorConfigBuilder();
    connectorConfigBuilder.withEndpoint(getServiceEndpoint());
    // Only null counts as missing here, so an empty url is passed through unchanged rather than
    // replaced by the default.
    connectorConfigBuilder.withAuthEndpoint(ofNullable(url).orElse(DEFAULT_LOGIN_URL));
    connectorConfigBuilder.withUsername(username);
    // The token is appended directly to the password, e.g. password "secret" and token "ABC" give
    // "secretABC"; defaultString turns a null token into an empty string so the result is "secret"
    // rather than "secretnull".
    connectorConfigBuilder.withPassword(password + StringUtils.defaultString(securityToken));
    connectorConfigBuilder.withSessionId(getSessionId());

    connectorLogger.trace( TraceKeywords.EXITING , "config builder section");
    return connectorConfigBuilder;
  }

  @Override
  protected String getServiceEndpoint() {
    // The precedence is serviceEndpoint, then url, then the default, so the login URL also serves
    // as the service endpoint when no separate endpoint is configured.
    return ofNullable(serviceEndpoint)
        .orElse(ofNullable(url)
            .orElse(DEFAULT_LOGIN_URL));
  }

  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) {
    // The pool argument is ignored; the username always comes from the configured parameter.
    return username;
  }

  @Override
  public Double getApiVersion() {
    try {
      String serviceEndpointOrUrl =
          ofNullable(this.serviceEndpoint).orElse(ofNullable(this.url).orElse(DEFAULT_LOGIN_URL));
      // The text after the last slash is parsed, e.g. ".../Soap/u/58.0" gives 58.0; a URL ending
      // in "/" gives an empty string, which throws NumberFormatException and reaches the fallback.
      return Double.parseDouble(serviceEndpointOrUrl.substring(serviceEndpointOrUrl.lastIndexOf('/') + 1));
    } catch (NullPointerException | NumberFormatException e) {
      connectorLogger.warn("compute API version", "an exception has occurred", "Falling into default version", e,
                                      () -> ConnectorLoggerImpl.quickMap("defaultVersion", "65.0"));
      // The fallback is the same 65.0 carried by DEFAULT_LOGIN_URL.
      return Double.valueOf("65.0");
    }
  }

  @Override
  public String getSessionId() {
    // Returns the configured session id unchanged, null if none was given.
    return sessionId;
  }
}
