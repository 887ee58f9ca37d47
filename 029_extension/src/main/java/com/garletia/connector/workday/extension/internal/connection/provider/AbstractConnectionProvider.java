/*
 * Builds and owns the one HTTP client that every Workday connection from a provider shares. A
 * subclass passes its connection parameter group to initialiseHttpClient, which initialises the
 * TLS context, builds the client from those settings plus the proxy config and config name, and
 * starts it. connect then hands that same client to the subclass's createConnection, and dispose
 * stops it. initialiseHttpClient must therefore run before connect or dispose, because both read
 * the client field that it sets.
 */
package com.garletia.connector.workday.extension.internal.connection.provider;

import com.garletia.connector.workday.extension.api.proxy.HttpProxyConfig;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.param.WorkdayConnectionParameterGroup;
import com.garletia.connectors.commons.template.connection.provider.ConnectorConnectionProvider;

import javax.inject.Inject;

import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.core.api.lifecycle.LifecycleUtils;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.HttpClientConfiguration;
import org.mule.runtime.http.api.tcp.TcpClientSocketProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Workday connection providers; builds and owns the shared HTTP client.
 */

public abstract class AbstractConnectionProvider
    implements CachedConnectionProvider<WorkdayConnection>, ConnectorConnectionProvider<WorkdayConnection>, Initialisable, Disposable {
  /**
   * Set to "v46.0" by the constructor, so every subclass gets the same value.
   */
  protected final String version;
  private static final Logger logger = LoggerFactory.getLogger(AbstractConnectionProvider.class);
  /**
   * Filled by the runtime with this config's name, which is used as the HTTP client's name.
   */
  @RefName
  private String configName;
  /**
   * Optional, so it stays null when no proxy is configured and is handed unchanged to the client
   * builder.
   */
  @Parameter
  @Optional
  @Placement(tab = "Proxy", order = 3)
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @DisplayName("Proxy Configuration")
  private HttpProxyConfig proxyConfig;
  @Inject
  private HttpService httpService;
  @Inject
  protected MuleExpressionLanguage expressionExecutor;
  @Inject
  protected TransformationService transformationService;
  /**
   * Stays null until initialiseHttpClient runs, and is then shared by every connection this
   * provider creates.
   */
  private HttpClient httpClient;


  protected AbstractConnectionProvider() {
    this.version = "v46.0";
  }

  @Override
  public WorkdayConnection connect() {
    // Each call builds a new connection around the same client rather than a new one.
    return createConnection(httpClient);

  }

  @Override
  public void dispose() {
    logger.debug("Disposing http client.");
    // Stops the client that all of this provider's connections were given.
    httpClient.stop();
    logger.debug("Http client disposed.");
  }

  protected void initialiseHttpClient(WorkdayConnectionParameterGroup connectionParams) throws InitialisationException {
    // The TLS context is initialised before the builder receives it, so the client gets a ready
    // context.
    LifecycleUtils.initialiseIfNeeded(connectionParams.getTlsContext());
    logger.debug("Http client initialization.");
    // The timeouts arrive already in milliseconds from the group's getters, for example 30 SECONDS
    // becomes 30000.
    httpClient = httpService.getClientFactory()
        .create(new HttpClientConfiguration.Builder()
            .setTlsContextFactory(connectionParams.getTlsContext())
            .setProxyConfig(proxyConfig)
            .setClientSocketProperties(TcpClientSocketProperties.builder()
                .connectionTimeout(connectionParams.getConnectionTimeoutInMillis())
                .build())
            .setMaxConnections(connectionParams.getMaxConnections())
            .setUsePersistentConnections(connectionParams.getUsePersistentConnections())
            .setConnectionIdleTimeout(connectionParams.getConnectionIdleTimeoutInMillis())
            .setStreaming(connectionParams.isStreamResponse())
            .setResponseBufferSize(connectionParams.getResponseBufferSize())
            .setName(configName)
            .build());

    // The client is started here, before connect can pass it to any connection.
    httpClient.start();
    logger.debug("Http client started.");
  }

  /**
   * Subclasses decide how to wrap the shared, already started client into a connection.
   */
  protected abstract WorkdayConnection createConnection(HttpClient httpClient);
}
