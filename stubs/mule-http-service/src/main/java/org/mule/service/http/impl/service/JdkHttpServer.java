// Stand-in for outside code: org.mule.service.http.impl.service.JdkHttpServer, with the members its callers use.
package org.mule.service.http.impl.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.runtime.http.api.domain.request.HttpRequestContext;
import org.mule.runtime.http.api.server.HttpServer;
import org.mule.runtime.http.api.server.HttpServerConfiguration;
import org.mule.runtime.http.api.server.RequestHandler;
import org.mule.runtime.http.api.server.RequestHandlerManager;
import org.mule.runtime.http.api.server.async.ResponseStatusCallback;

/** A plain HTTP listener; each handler is registered for some methods on one path ("/*" ends match any rest). */
public class JdkHttpServer implements HttpServer {

  private final HttpServerConfiguration configuration;
  private final List<Registration> registrations = new ArrayList<>();
  private com.sun.net.httpserver.HttpServer server;

  public JdkHttpServer(HttpServerConfiguration configuration) {
    this.configuration = configuration;
  }

  private static final class Registration {

    final Collection<String> methods;
    final String path;
    final RequestHandler handler;
    volatile boolean active = true;

    Registration(Collection<String> methods, String path, RequestHandler handler) {
      this.methods = methods;
      this.path = path;
      this.handler = handler;
    }

    boolean matches(String method, String requestPath) {
      if (!active || (methods != null && !methods.isEmpty() && !methods.contains(method))) {
        return false;
      }
      if (path.endsWith("/*")) {
        return requestPath.startsWith(path.substring(0, path.length() - 1)) || requestPath.equals(path.substring(0, path.length() - 2));
      }
      return path.equals(requestPath);
    }
  }

  @Override
  public synchronized HttpServer start() throws IOException {
    if (server == null) {
      // The TLS settings of the configuration are never read, so this server speaks only plain
      // HTTP, unlike the runtime's server, which serves HTTPS when a TLS context is set.
      server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(configuration.getHost(), configuration.getPort()), 0);
      server.createContext("/", this::dispatch);
      server.start();
    }
    return this;
  }

  @Override
  public synchronized HttpServer stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
    return this;
  }

  @Override
  public void dispose() {
    stop();
    registrations.clear();
  }

  @Override
  public InetSocketAddress getServerAddress() {
    return server != null ? server.getAddress() : new InetSocketAddress(configuration.getHost(), configuration.getPort());
  }

  @Override
  public RequestHandlerManager addRequestHandler(Collection<String> methods, String path, RequestHandler requestHandler) {
    Registration registration = new Registration(methods, path, requestHandler);
    registrations.add(registration);
    return new RequestHandlerManager() {

      @Override
      public void stop() {
        registration.active = false;
      }

      @Override
      public void start() {
        registration.active = true;
      }

      @Override
      public void dispose() {
        registrations.remove(registration);
      }
    };
  }

  private void dispatch(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
    String path = exchange.getRequestURI().getPath();
    // The first active registration in add order wins, and a stopped handler's path gets the same
    // 404 as an unknown one, unlike the runtime, which answers a stopped listener with 503.
    Registration found = registrations.stream().filter(r -> r.matches(method, path)).findFirst().orElse(null);
    if (found == null) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    URI uri = URI.create("http://" + configuration.getHost() + ":" + getServerAddress().getPort() + exchange.getRequestURI());
    HttpRequestBuilder builder = HttpRequest.builder().method(method).uri(uri)
        .entity(new ByteArrayHttpEntity(exchange.getRequestBody().readAllBytes()));
    exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> builder.addHeader(name, v)));
    CountDownLatch sent = new CountDownLatch(1);
    // The scheme given to the handler is always "http", whatever the configuration holds.
    found.handler.handleRequest(new HttpRequestContext(builder.build(), "http"), (HttpResponse response, ResponseStatusCallback status) -> {
      try {
        response.getHeaders().entryList().forEach(e -> exchange.getResponseHeaders().add(e.getKey(), e.getValue()));
        byte[] body = response.getEntity().getBytes();
        exchange.sendResponseHeaders(response.getStatusCode(), body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
          try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
          }
        }
        exchange.close();
        status.responseSendSuccessfully();
      } catch (IOException e) {
        status.responseSendFailure(e);
      } finally {
        sent.countDown();
      }
    });
    try {
      // The exchange thread is held until the response is written or 60 seconds pass, whereas the
      // runtime's server lets a handler answer later without holding a thread.
      sent.await(60, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
