/*
 * Supplies the webhook source with a started HTTP server. connect builds a server configuration
 * from host, port and the configuration's name, creates the server through the injected
 * HttpService and starts it. disconnect stops and then disposes it. As a cached provider, the
 * runtime reuses one connection rather than connecting for each use.
 */
package com.garletia.connectors.sdc.internal.connection.provider.custom;

import javax.inject.Inject;

import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.server.HttpServer;
import org.mule.runtime.http.api.server.HttpServerConfiguration;

/**
 * The HTTP listener the webhook source registers on: one server per host and port, started on
 * connect and stopped on disconnect.
 */
@Alias("listener")
@DisplayName("Webhook Listener")
public class WebhookSourceConnectionProvider implements CachedConnectionProvider<HttpServer> {

  @Parameter
  @Optional(defaultValue = "0.0.0.0")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private String host = "0.0.0.0";

  @Parameter
  @Optional(defaultValue = "8081")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private int port = 8081;

  /**
   * Filled with the configuration's name, which becomes the server's name.
   */
  @RefName
  private String configName;

  @Inject
  private HttpService httpService;

  @Override
  public HttpServer connect() throws ConnectionException {
    HttpServer server = httpService.getServerFactory()
        .create(new HttpServerConfiguration.Builder().setHost(host).setPort(port).setName(configName).build());
    try {
      // start's return value is what connect hands back. A bind failure, such as a port already in
      // use, becomes a ConnectionException naming host and port.
      return server.start();
    } catch (java.io.IOException e) {
      throw new ConnectionException("Unable to listen on " + host + ":" + port, e);
    }
  }

  @Override
  public void disconnect(HttpServer server) {
    // Stops listening first, then releases the server's resources.
    server.stop();
    server.dispose();
  }

  @Override
  public ConnectionValidationResult validate(HttpServer server) {
    // Reports success without inspecting the server.
    return ConnectionValidationResult.success();
  }
}
