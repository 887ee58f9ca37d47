/*
 * Supplies basic-authentication connections. The runtime fills the connection parameter group.
 * initialise builds the HTTP client from that group through the base provider, and
 * createConnection wraps the client in a connection that puts the group's user, tenant and
 * password into a UsernameToken header on each request.
 */
package com.garletia.connector.workday.extension.internal.connection.provider;

import com.garletia.connector.workday.extension.internal.connection.BasicAuthConnection;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.param.PasswordParameterGroup;

import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.client.HttpClient;

/**
 * Connects with an integration user's name and password (WS-Security UsernameToken).
 */
@Alias("basic-authentication")
@DisplayName("Basic Authentication")
public class WorkdayBasicAuthConnectionProvider extends AbstractConnectionProvider {

  @ParameterGroup(name = "Connection")
  private PasswordParameterGroup connectionParams;

  @Override
  public void initialise() throws InitialisationException {
    initialiseHttpClient(connectionParams);
  }

  @Override
  protected WorkdayConnection createConnection(HttpClient httpClient) {
    // version, expressionExecutor and transformationService are inherited fields of the base
    // provider, passed through unchanged.
    return new BasicAuthConnection(httpClient, connectionParams, version, expressionExecutor, transformationService);
  }
}
