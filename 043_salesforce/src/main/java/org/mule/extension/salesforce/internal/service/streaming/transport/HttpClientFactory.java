/*
 * Builds a Jetty HttpClient for streaming connections from an optional SSL context and optional
 * proxy settings. The SSL factory is client-side: a given SSLContext replaces its default, and
 * without one Jetty's defaults apply. When a proxy is configured, it is added to the client's
 * proxy list, and basic credentials are registered only if a username is set. The idle timeout and
 * the connection limit per destination are applied last, whether or not a proxy exists. Each build
 * call returns a new client that has not been started.
 */
package org.mule.extension.salesforce.internal.service.streaming.transport;

import java.net.URI;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.api.Authentication;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.mule.extension.salesforce.internal.param.ProxyConfiguration;

public class HttpClientFactory {

  public static final int HTTP_CLIENT_MAX_CONNECTIONS = 0x8000;
  public static final long HTTP_CLIENT_IDLE_TIMEOUT = 0x1388L;

  private final ProxyConfiguration proxyConfiguration;

  private final SSLContext sslContext;

  public HttpClientFactory(ProxyConfiguration proxyConfiguration, SSLContext sslContext) {
    this.proxyConfiguration = proxyConfiguration;
    this.sslContext = sslContext;
  }

  public HttpClient build() {

    SslContextFactory sslContextFactory = new SslContextFactory.Client();

    if (sslContext != null) {
      sslContextFactory.setSslContext(sslContext);
    }

    HttpClient httpClient = new HttpClient(sslContextFactory);

    if (this.proxyConfiguration != null) {
      httpClient.getProxyConfiguration().getProxies()
          .add(new HttpProxy(proxyConfiguration.getHost(), proxyConfiguration.getPort()));
      if (StringUtils.isNotEmpty(proxyConfiguration.getUsername())) {
        httpClient.getAuthenticationStore().addAuthentication(createAuthentication("http", this.proxyConfiguration));
        httpClient.getAuthenticationStore().addAuthentication(createAuthentication("https", this.proxyConfiguration));
      }
    }

    httpClient.setIdleTimeout(HTTP_CLIENT_IDLE_TIMEOUT);
    httpClient.setMaxConnectionsPerDestination(HTTP_CLIENT_MAX_CONNECTIONS);

    return httpClient;
  }

  private static Authentication createAuthentication(String schema, ProxyConfiguration proxyConfiguration) {
    // ANY_REALM lets these credentials answer a proxy challenge from any realm.
    return new CustomBasicAuthentication(URI.create(schema + "://" + proxyConfiguration.getHost() + ":" + proxyConfiguration
        .getPort()), CustomBasicAuthentication.ANY_REALM, proxyConfiguration.getUsername(), proxyConfiguration.getPassword());
  }

}
