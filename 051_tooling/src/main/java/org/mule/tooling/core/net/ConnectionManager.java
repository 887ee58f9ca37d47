/*
 * Contract for building clients for a target URI: an Apache HttpClient, a Jersey client with or
 * without extra ClientConfig settings applied by a consumer, or a plain URLConnection. It also
 * exposes proxy data through the inherited provider methods.
 */
package org.mule.tooling.core.net;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;

import org.apache.http.impl.client.CloseableHttpClient;
import org.glassfish.jersey.client.ClientConfig;

public interface ConnectionManager extends ProxyDataProvider {

  CloseableHttpClient createApacheClientForUri(URI uri);

  Client createJerseyClientForUri(URI uriToCall);

  Client createJerseyClientForUri(URI uriToCall, Consumer<ClientConfig> specificConfig);

  URLConnection createUrlConnection(URL url) throws IOException;
}
