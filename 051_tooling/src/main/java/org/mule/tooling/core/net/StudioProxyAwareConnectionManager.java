/*
 * Turns the proxy that StudioProxyManager selects for a target into settings for three kinds of
 * client: an Apache HttpClient, a Jersey client and a plain URLConnection. Each factory asks
 * select for the target, then applies the proxy's host and port and, for the Apache and Jersey
 * clients, its credentials; when select is empty it adds no proxy. The proxy list and per-protocol
 * lookups are passed straight to the manager.
 */
package org.mule.tooling.core.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

import jakarta.inject.Inject;

/**
 * Builds HTTP clients that go through the studio's proxy for the target URI (when it has one), with the proxy's
 * credentials.
 */
public class StudioProxyAwareConnectionManager implements ConnectionManager {

  private final StudioProxyManager proxyManager;

  @Inject
  public StudioProxyAwareConnectionManager(StudioProxyManager proxyManager) {
    this.proxyManager = proxyManager;
  }

  @Override
  public CloseableHttpClient createApacheClientForUri(URI uri) {
    // Starts from the JVM's system properties, so with no selected proxy the client follows
    // whatever proxy those properties set; a proxy set below takes precedence.
    HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
    proxyManager.select(uri).ifPresent(proxy -> {
      builder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));
      proxy.getAuthentication().ifPresent(auth -> {
        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        // Scopes the credentials to the proxy's host and port, so they are offered to that proxy
        // and not to the target server.
        credentials.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
                                   new UsernamePasswordCredentials(auth.getUser(), auth.getPassword()));
        builder.setDefaultCredentialsProvider(credentials);
      });
    });
    return builder.build();
  }

  @Override
  public Client createJerseyClientForUri(URI uriToCall) {
    // Delegates with a customizer that does nothing, so the result carries only the proxy
    // settings.
    return createJerseyClientForUri(uriToCall, config -> {
    });
  }

  @Override
  public Client createJerseyClientForUri(URI uriToCall, Consumer<ClientConfig> specificConfig) {
    ClientConfig config = new ClientConfig();
    proxyManager.select(uriToCall).ifPresent(proxy -> {
      config.property(ClientProperties.PROXY_URI, proxyUri(proxy));
      proxy.getAuthentication().ifPresent(auth -> {
        config.property(ClientProperties.PROXY_USERNAME, auth.getUser());
        config.property(ClientProperties.PROXY_PASSWORD, auth.getPassword());
      });
    });
    // Runs after the proxy properties are set, so the caller's customizer can override any of
    // them.
    specificConfig.accept(config);
    return ClientBuilder.newClient(config);
  }

  @Override
  public URLConnection createUrlConnection(URL url) throws IOException {
    Optional<ProxyData> proxy;
    try {
      proxy = proxyManager.select(url.toURI());
    } catch (URISyntaxException e) {
      // A URL that is not a valid URI is reported as an IOException, the only checked exception
      // this method declares.
      throw new IOException("Invalid URL " + url, e);
    }
    if (proxy.isPresent()) {
      // Uses the proxy's own type, so the ProxyData decides between an HTTP and a SOCKS
      // connection.
      return url.openConnection(new Proxy(proxy.get().getType(), new InetSocketAddress(proxy.get().getHost(), proxy.get().getPort())));
    }
    // NO_PROXY skips the JVM's default proxy selector, so a target with no selected proxy is
    // reached directly.
    return url.openConnection(Proxy.NO_PROXY);
  }

  @Override
  public List<ProxyData> getAllProxyData() {
    return proxyManager.getAllProxyData();
  }

  @Override
  public Optional<ProxyData> getProxyDataForProtocol(ProxyData.Protocol protocol) {
    return proxyManager.getProxyDataForProtocol(protocol);
  }

  private static String proxyUri(ProxyData proxy) {
    return "http://" + proxy.getHost() + ":" + proxy.getPort();
  }
}
