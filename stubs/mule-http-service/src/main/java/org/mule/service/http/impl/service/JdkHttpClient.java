// Stand-in for outside code: org.mule.service.http.impl.service.JdkHttpClient, with the members its callers use.
package org.mule.service.http.impl.service;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.InetSocketAddress;
import java.net.http.HttpClient.Redirect;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.HttpClientConfiguration;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Sends each request through one of the two JDK clients made in start(), one that follows
 * redirects and one that never does, chosen by the followRedirects argument of each call.
 */
public class JdkHttpClient implements HttpClient {

  private static final Set<String> RESTRICTED = Set.of("connection", "content-length", "host", "expect", "upgrade");

  private final HttpClientConfiguration configuration;
  private java.net.http.HttpClient client;
  private java.net.http.HttpClient redirectingClient;

  public JdkHttpClient(HttpClientConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public void start() {
    client = builder().followRedirects(Redirect.NEVER).build();
    redirectingClient = builder().followRedirects(Redirect.NORMAL).build();
  }

  private java.net.http.HttpClient.Builder builder() {
    java.net.http.HttpClient.Builder builder = java.net.http.HttpClient.newBuilder();
    int connectionTimeout = configuration.getClientSocketProperties().getConnectionTimeout();
    if (connectionTimeout > 0) {
      // a timeout of zero or less means none
      builder.connectTimeout(Duration.ofMillis(connectionTimeout));
    }
    try {
      if (configuration.getTlsContextFactory() != null) {
        builder.sslContext(configuration.getTlsContextFactory().createSslContext());
      }
    } catch (Exception e) {
      throw new IllegalStateException("Unable to create the TLS context", e);
    }
    if (configuration.getProxyConfig() != null) {
      builder.proxy(ProxySelector.of(new InetSocketAddress(configuration.getProxyConfig().getHost(),
                                                           configuration.getProxyConfig().getPort())));
    }
    return builder;
  }

  @Override
  public void stop() {
    client = null;
    redirectingClient = null;
  }

  @Override
  public HttpResponse send(HttpRequest request, int responseTimeout, boolean followRedirects, HttpAuthentication authentication)
      throws IOException, TimeoutException {
    if (client == null) {
      throw new IllegalStateException("The HTTP client is not started");
    }
    java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(request.getUri());
    if (responseTimeout > 0) {
      builder.timeout(Duration.ofMillis(responseTimeout));
    }
    for (String name : request.getHeaderNames()) {
      if (!RESTRICTED.contains(name)) {
        builder.header(name, request.getHeaderValue(name));
      }
    }
    // Any authentication becomes a Basic header here, whatever its type, unlike the runtime's HTTP
    // client, which also handles digest and NTLM.
    if (authentication != null) {
      String token = authentication.getUsername() + ":" + authentication.getPassword();
      builder.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
    }
    byte[] body = request.getEntity() == null ? new byte[0] : request.getEntity().getBytes();
    builder.method(request.getMethod(), body.length == 0 ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
    try {
      java.net.http.HttpResponse<byte[]> response =
          (followRedirects ? redirectingClient : client).send(builder.build(), BodyHandlers.ofByteArray());
      HttpResponse.Builder answer = HttpResponse.builder().statusCode(response.statusCode())
          .entity(new ByteArrayHttpEntity(response.body()));
      response.headers().map().forEach((name, values) -> values.forEach(v -> answer.addHeader(name, v)));
      return answer.build();
    } catch (HttpTimeoutException e) {
      throw new TimeoutException(e.getMessage());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException(e);
    }
  }

  @Override
  public CompletableFuture<HttpResponse> sendAsync(HttpRequest request, int responseTimeout, boolean followRedirects,
                                                   HttpAuthentication authentication) {
    CompletableFuture<HttpResponse> future = new CompletableFuture<>();
    // The request runs to its end on the calling thread before the future is returned, so
    // sendAsync blocks, unlike the runtime's HTTP client.
    try {
      future.complete(send(request, responseTimeout, followRedirects, authentication));
    } catch (Exception e) {
      future.completeExceptionally(e);
    }
    return future;
  }
}
