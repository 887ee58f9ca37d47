/*
 * Supplies connections for the authorization-code grant declared on the class, using the token
 * endpoints named there. initialise builds the HTTP client from the connection group.
 * createConnection gives each connection a supplier over the provider's token state instead of a
 * token string. The connection therefore asks for the current access token on every request.
 */
package com.garletia.connector.workday.extension.internal.connection.provider;

import com.garletia.connector.workday.extension.internal.connection.OAuthConnection;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.param.WorkdayConnectionParameterGroup;

import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * Connects with an OAuth access token obtained by the runtime through the authorization-code
 * grant; the runtime keeps the token state.
 */
@Alias("oauth-authorization-code")
@DisplayName("OAuth Authorization Code")
@AuthorizationCode(accessTokenUrl = "https://impl-cc.workday.com/ccx/oauth2/token",
    authorizationUrl = "https://impl-cc.workday.com/authorize")
public class WorkdayOAuthCodeConnectionProvider extends AbstractConnectionProvider {

  @ParameterGroup(name = "Connection")
  private WorkdayConnectionParameterGroup connectionParams;

  /**
   * Not set anywhere in this class; the supplier reads this field when a request is built, not
   * when the connection is made, so whatever value it holds then is used.
   */
  private AuthorizationCodeState authorizationCodeState;

  @Override
  public void initialise() throws InitialisationException {
    initialiseHttpClient(connectionParams);
  }

  @Override
  protected WorkdayConnection createConnection(HttpClient httpClient) {
    // Host and tenant are read from the group once, here; only the access token is looked up
    // later, per request.
    return new OAuthConnection(httpClient, connectionParams.getHostName(), connectionParams.getTenantName(), version,
                               expressionExecutor, transformationService, () -> authorizationCodeState.getAccessToken());
  }
}
