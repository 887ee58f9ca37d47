/*
 * Provides Salesforce connections that authenticate with the OAuth username-password flow from
 * credentials configured as parameters. onPreAuthorization passes the consumer key, consumer
 * secret, token endpoint, username, password and optional security token to the parent class's
 * oauthUserPassPreAuthorization, bracketed by trace logs. getUsername returns the configured
 * username without touching the pool it receives.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.pooling.PartnerConnectionPool;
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
import org.mule.sdk.api.annotation.semantics.connectivity.Url;
import org.mule.sdk.api.annotation.semantics.security.ClientId;
import org.mule.sdk.api.annotation.semantics.security.ClientSecret;
import org.mule.sdk.api.annotation.semantics.security.SecurityToken;
import org.mule.sdk.api.annotation.semantics.security.Username;

@Alias("oauth-user-pass")
@DisplayName("OAuth Username Password")
public class OAuthUsernamePasswordConnectionProvider extends AbstractOAuthConnectionProvider
    implements CachedConnectionProvider<SalesforceConnection> {

  private static final ConnectorLogger connectorLogger =
      ConnectorLoggerImpl.newInstance(OAuthUsernamePasswordConnectionProvider.class);

  /**
   * Placement orders 1 to 6 fix the order in which these parameters are presented.
   */
  @Parameter
  @Placement(order = 1)
  @ClientId
  private String consumerKey;

  @Parameter
  @Placement(order = 2)
  @ClientSecret
  private String consumerSecret;

  @Parameter
  @Placement(order = 3)
  @Username
  private String username;

  @Parameter
  @Placement(order = 4)
  @Password
  private String password;

  /**
   * Optional with no default, so it can be null when it reaches oauthUserPassPreAuthorization.
   */
  @Parameter
  @Placement(order = 5)
  @Summary("User's security token")
  @Optional
  @SecurityToken
  private String securityToken;

  /**
   * Falls back to the standard Salesforce token endpoint when it is left unset.
   */
  @Parameter
  @Placement(order = 6)
  @Summary("URL pointing to the server responsible for providing the authentication token")
  @Example("https://host:port/other1/other2")
  @Optional(defaultValue = "https://login.salesforce.com/services/oauth2/token")
  @Url
  private String tokenEndpoint;

  @Override
  protected void onPreAuthorization() throws ConnectionException {
    connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "pre-authorization");
    // Arguments are passed in the order key, secret, endpoint, username, password, token, which
    // differs from the placement order of the fields.
    super.oauthUserPassPreAuthorization(this.consumerKey,
                                        this.consumerSecret,
                                        this.tokenEndpoint,
                                        this.username,
                                        this.password,
                                        this.securityToken);
    connectorLogger.trace(ConnectorLogger.TraceKeywords.EXITING, "pre-authorization");
  }

  /**
   * Unlike the other OAuth providers, this one makes no remote call and never checks out a
   * connection, because the username is already configured.
   */
  @Override
  public String getUsername(PartnerConnectionPool partnerConnectionPool) {
    return this.username;
  }
}
