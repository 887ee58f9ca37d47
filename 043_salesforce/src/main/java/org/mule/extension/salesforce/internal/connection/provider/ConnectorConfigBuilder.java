/*
 * Assembles a Salesforce ConnectorConfig from optional settings set through fluent calls, then
 * finalised by build(). The SSL choice selects one of three creation strategies: plain, one-way
 * TLS or mutual TLS. build() runs the selected strategy first and then copies onto the new config
 * only those settings that were actually given, so unset values keep the library defaults. Proxy
 * settings come from an explicit ProxyConfiguration or else from the JVM http/https proxy
 * properties. When debug logging is on, a message handler that logs every request and response
 * body is attached.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.lang.Integer.parseInt;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Optional.ofNullable;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.ENTERING;
import static org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords.EXITING;
import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import com.sforce.ws.ConnectorConfig;
import com.sforce.ws.MessageHandler;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;
import java.util.function.BiFunction;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.connection.provider.mutualauthentication.ClientSSLTransportFactory;
import org.mule.extension.salesforce.internal.connection.provider.mutualauthentication.MutualAuthenticationConnectorConfig;
import org.mule.extension.salesforce.internal.param.ProxyConfiguration;
import org.mule.extension.salesforce.internal.service.connection.ProxyAuthenticator;
import org.mule.runtime.api.tls.TlsContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorConfigBuilder {

  private static final Logger logger = LoggerFactory.getLogger(ConnectorConfigBuilder.class);
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ConnectorConfigBuilder.class);

  /**
   * Used when no SSL context is set: a plain ConnectorConfig with the library's own transport.
   */
  private static final BiFunction<SSLContext, TlsContextFactory, ConnectorConfig> defaultStrategy =
      (defaultSSLContext, tlsContext) -> new ConnectorConfig();
  /**
   * Mutual TLS: the specialised config gets the SSL context, and the transport factory receives
   * both the context and the config it belongs to.
   */
  private static final BiFunction<SSLContext, TlsContextFactory, ConnectorConfig> mutualTlsStrategy =
      (mutualTlsSslContext, tlsContext) -> {
        ConnectorConfig result = new MutualAuthenticationConnectorConfig(mutualTlsSslContext, tlsContext);
        result.setSslContext(mutualTlsSslContext);
        result.setTransportFactory(new ClientSSLTransportFactory(mutualTlsSslContext, tlsContext, result));
        return result;
      };
  /**
   * One-way TLS: a standard config, but the same client SSL transport factory wired to the given
   * context.
   */
  private static final BiFunction<SSLContext, TlsContextFactory, ConnectorConfig> oneWayTlsStrategy =
      (oneWayTlsSslContext, tlsContext) -> {
        ConnectorConfig result = new ConnectorConfig();

        result.setSslContext(oneWayTlsSslContext);
        result.setTransportFactory(new ClientSSLTransportFactory(oneWayTlsSslContext, tlsContext, result));

        return result;
      };

  private static final String HTTP_PROXY_PORT = "http.proxyPort";
  private static final String HTTPS_PROXY_PORT = "https.proxyPort";
  private static final String HTTP_PROXY_HOST = "http.proxyHost";
  private static final String HTTPS_PROXY_HOST = "https.proxyHost";

  private String endpoint;

  /**
   * Starts as the plain strategy; only withSSLContext and withoutSSLContext change it.
   */
  private BiFunction<SSLContext, TlsContextFactory, ConnectorConfig> creationStrategy = defaultStrategy;

  private SSLContext sslContext;
  private TlsContextFactory tlsContextFactory;
  /**
   * Boxed on purpose: null means untouched, so build() leaves the config's own default in place.
   * The same holds for compression and both timeouts.
   */
  private Boolean manualLogin;
  private Boolean compression;
  private Integer connectionTimeout;
  private Integer readTimeout;
  private ProxyConfiguration proxyConfiguration;
  private String sessionId;
  private String username;
  private String password;
  private String authEndpoint;
  private boolean oneWayTls;

  public ConnectorConfigBuilder(String endpoint) {
    this.endpoint = endpoint;
  }

  public ConnectorConfigBuilder() {}

  /**
   * Define the SSL context tu use in communications
   *
   * @param sslContext sslContext to use
   * @param tlsContextFactory truststore, keystore, etc
   * @param oneWayTls whether one-way TLS is used instead of mutual TLS
   * @return this builder
   */
  public ConnectorConfigBuilder withSSLContext(SSLContext sslContext, TlsContextFactory tlsContextFactory, boolean oneWayTls) {
    // The flag is stored even when the context is null, so isOneWayTls can report true while
    // build() still uses the plain strategy.
    this.oneWayTls = oneWayTls;
    // A null context leaves the current strategy and the stored context unchanged instead of
    // resetting them.
    if (sslContext != null) {
      this.creationStrategy = oneWayTls ? oneWayTlsStrategy : mutualTlsStrategy;

      this.sslContext = sslContext;
      this.tlsContextFactory = tlsContextFactory;
    }

    return this;
  }

  /**
   * Define the salesforce endpoint to use
   *
   * @param endpoint Salesforce endpoint
   */
  public ConnectorConfigBuilder withEndpoint(String endpoint) {
    this.endpoint = endpoint;
    return this;
  }

  /**
   * Avoid the use of SSL context
   */
  public ConnectorConfigBuilder withoutSSLContext() {
    // Resets all three SSL-related fields together, so build() creates a plain config again.
    this.creationStrategy = defaultStrategy;
    this.sslContext = null;
    this.tlsContextFactory = null;
    return this;
  }

  /**
   * Define the username to use
   *
   * @param username username to use
   */
  public ConnectorConfigBuilder withUsername(String username) {
    this.username = username;
    return this;
  }

  /**
   * Define the password to use
   *
   * @param password password to use
   */
  public ConnectorConfigBuilder withPassword(String password) {
    this.password = password;
    return this;
  }

  /**
   * Define the salesforce authentication endpoint
   *
   * @param authEndpoint authentication endpoint
   */
  public ConnectorConfigBuilder withAuthEndpoint(String authEndpoint) {
    this.authEndpoint = authEndpoint;
    return this;
  }

  /**
   * Avoid the manual login
   */
  public ConnectorConfigBuilder withoutManualLogin() {
    this.manualLogin = false;
    return this;
  }

  /**
   * Use the manual login
   */
  public ConnectorConfigBuilder withManualLogin() {
    this.manualLogin = true;
    return this;
  }

  /**
   * Avoid the use of compression
   */
  public ConnectorConfigBuilder withoutCompression() {
    this.compression = false;
    return this;
  }

  /**
   * Use compression
   */
  public ConnectorConfigBuilder withCompression() {
    this.compression = true;
    return this;
  }

  /**
   * Set the connection timeout
   */
  public ConnectorConfigBuilder withConnectionTimeout(Integer connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
    return this;
  }

  /**
   * Define the read timeout
   *
   * @param readTimeout read timeout
   */
  public ConnectorConfigBuilder withReadTimeout(Integer readTimeout) {
    this.readTimeout = readTimeout;
    return this;
  }


  /**
   * Define the proxy configuration
   *
   * @param proxyConfiguration proxy configuration to use
   */
  public ConnectorConfigBuilder withProxyConfiguration(ProxyConfiguration proxyConfiguration) {
    this.proxyConfiguration = proxyConfiguration;
    return this;
  }

  /**
   * Define the sesionId
   *
   * @param sessionId session id
   */
  public ConnectorConfigBuilder withSessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  public ConnectorConfig build() {
    connectorLogger.trace(ENTERING, "config build()");

    // The strategy must run first, because every setter below acts on the object it returns.
    ConnectorConfig result = creationStrategy.apply(sslContext, tlsContextFactory);
    // The endpoint is set unconditionally, so a null endpoint is passed through as null.
    result.setServiceEndpoint(endpoint);

    // Each optional value is copied only if it was set; for example, a null readTimeout keeps the
    // ConnectorConfig default rather than overwriting it.
    ofNullable(sessionId).ifPresent(result::setSessionId);
    ofNullable(manualLogin).ifPresent(result::setManualLogin);
    ofNullable(compression).ifPresent(result::setCompression);
    ofNullable(connectionTimeout).ifPresent(result::setConnectionTimeout);
    ofNullable(readTimeout).ifPresent(result::setReadTimeout);
    ofNullable(username).ifPresent(result::setUsername);
    ofNullable(password).ifPresent(result::setPassword);
    ofNullable(authEndpoint).ifPresent(result::setAuthEndpoint);

    /*
     * Use the connector proxy configuration if present; otherwise fall back to the JVM http/https proxy system properties.
     */
    if (proxyConfiguration != null) {
      // Credentials are used only when the username and password are both non-empty. If just one
      // is set, the proxy is configured without authentication.
      if (StringUtils.isNotEmpty(proxyConfiguration.getUsername()) && StringUtils.isNotEmpty(proxyConfiguration.getPassword())) {
        // Authenticator.setDefault is JVM-wide, so these proxy credentials apply to every
        // connection in the process that relies on the default authenticator.
        Authenticator.setDefault(new ProxyAuthenticator(proxyConfiguration));
        result.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfiguration.getHost(),
                                                                         proxyConfiguration.getPort())));
      } else {
        // Uses the config's host/port proxy setter, with no authenticator installed.
        result.setProxy(proxyConfiguration.getHost(), proxyConfiguration.getPort());
      }
    } else {
      Properties properties = System.getProperties();
      // HTTP proxy properties take precedence over HTTPS ones. Each pair is used only if the port
      // is non-blank and the host is present; a non-numeric port makes parseInt throw
      // NumberFormatException.
      if (StringUtils.isNotBlank(properties.getProperty(HTTP_PROXY_PORT)) && properties.getProperty(HTTP_PROXY_HOST) != null) {
        result.setProxy(properties.getProperty(HTTP_PROXY_HOST), parseInt(properties.getProperty(HTTP_PROXY_PORT)));
      } else if (StringUtils.isNotBlank(properties.getProperty(HTTPS_PROXY_PORT))
          && properties.getProperty(HTTPS_PROXY_HOST) != null) {
        result.setProxy(properties.getProperty(HTTPS_PROXY_HOST), parseInt(properties.getProperty(HTTPS_PROXY_PORT)));
      }
    }

    // If log is at debug level, log requests and responses exchanged with Salesforce
    if (this.logger.isDebugEnabled()) {
      // The debug check happens once, at build time, so raising the log level later does not add
      // logging to configs already built.
      result.addMessageHandler(new MessageHandler() {

        @Override
        public void handleRequest(URL endpoint, byte[] request) {
          // Request bytes are decoded as UTF-8 only inside the supplier, so the decoding cost is
          // paid only when the entry is actually written.
          connectorLogger.debug("Sending request to Salesforce", () -> quickMap("endpoint", endpoint.toString(), "request",
                                                                                new String(request, UTF_8)));
        }

        @Override
        public void handleResponse(URL endpoint, byte[] response) {
          connectorLogger.debug("Receiving response from Salesforce", () -> quickMap("endpoint", endpoint.toString(), "response",
                                                                                     new String(response, UTF_8)));
        }
      });
    }

    // The finished config is logged through a supplier, so it is rendered only when trace output
    // is enabled.
    connectorLogger.trace(EXITING, "config build()", () -> quickMap("connectorConfig", result));
    return result;
  }

  /**
   * Reports the flag from the last withSSLContext call, whether or not that call supplied a
   * context.
   */
  public boolean isOneWayTls() {
    return oneWayTls;
  }

}
