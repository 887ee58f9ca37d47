/*
 * Manages one HTTP client per configuration and hands it to every connection a subclass builds.
 * The runtime must call initialise before connect, because the client field stays null until then.
 * initialise creates and starts the client, named after the configuration and using the subclass's
 * TLS context. dispose stops that client. disconnect only calls the connection's stop, so the
 * shared client outlives single connections.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection;

import javax.inject.Inject;

import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.HttpClientConfiguration;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

/**
 * Owns the HTTP client of a REST configuration and builds each connection on it.
 */
public abstract class BaseConnectionProvider implements CachedConnectionProvider<RestConnection>, Initialisable, Disposable {

  @RefName
  private String configName;

  @Inject
  private HttpService httpService;

  @Inject
  private ExpressionLanguage expressionLanguage;

  private HttpClient httpClient;

  @Override
  public void initialise() throws InitialisationException {
    // An empty getTlsConfig, or a group whose context is unset, leaves the factory null, so the
    // client gets no TLS context of its own.
    httpClient = httpService.getClientFactory().create(new HttpClientConfiguration.Builder()
        .setTlsContextFactory(getTlsConfig().map(TlsParameterGroup::getTlsContext).orElse(null))
        .setName(configName)
        .build());
    httpClient.start();
  }

  @Override
  public void dispose() {
    // The check covers a dispose that follows an initialise that failed before the client existed.
    if (httpClient != null) {
      httpClient.stop();
    }
  }

  @Override
  public RestConnection connect() throws ConnectionException {
    // Every connection shares the one client. Authentication is null and both maps are empty here,
    // so a subclass that needs credentials or default parameters must add them in
    // createConnection.
    return createConnection(httpClient, null, new MultiMap<>(), new MultiMap<>());
  }

  @Override
  public void disconnect(RestConnection connection) {
    connection.stop();
  }

  @Override
  public ConnectionValidationResult validate(RestConnection connection) {
    // No request is sent, so an unreachable endpoint passes here and only fails when the first
    // request is made.
    return ConnectionValidationResult.success();
  }

  public String getConfigName() {
    return configName;
  }

  public ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  public abstract String getBaseUri();

  public abstract java.util.Optional<TlsParameterGroup> getTlsConfig();

  protected abstract RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                                     MultiMap<String, String> defaultQueryParams,
                                                     MultiMap<String, String> defaultHeaders);
}
