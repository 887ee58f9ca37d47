/*
 * Owns one JDK HttpServer, HTTPS when a certificate is given, plus an outgoing HttpClient built
 * per call. Calls go initialise, then start, then enable when initialise was told to wait; stop
 * closes the server and shuts the gate again. The handler list, TLS context and gate flag are
 * shared: initialise fills the first two, dispatch reads all three on pool threads, and send
 * reuses the TLS context for its client. Each incoming exchange passes readiness, token, path and
 * handler in that order, and any failing step answers at once.
 */
package com.garletia.agent.rest;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The agent's HTTP(S) server and client. Incoming requests under {@link #BASE_PATH} go, with their path as sent
 * (still encoded) and an octet-stream body as its bytes, to the enabled external handler whose path starts the rest
 * of the request path; until {@link #enable()} runs (when initialised to wait for it) they are
 * answered 503. {@link #send(Request)} posts a notification to the request's root source.
 */
public class AgentRestLayer {

  private static final Gson GSON = new Gson();
  /**
   * Handlers are served under this path, as the agent's clients address them.
   */
  public static final String BASE_PATH = "/mule";
  /**
   * When the runtime is started with this system property, a request is served only if its
   * Authorization header is that token, as the studio sends it.
   */
  public static final String AUTHORIZATION_TOKEN_PROPERTY = "agent-token-authorization";

  private final String host;
  private final int port;
  private final RestCertificate certificate;
  private final List<ExternalMessageHandler> handlers = new ArrayList<>();
  /**
   * Null unless a certificate reached initialise; then used both by the server and by send's
   * client.
   */
  private SSLContext sslContext;
  private HttpServer server;
  /**
   * Volatile because dispatch reads it on server pool threads while enable and stop write it from
   * the caller's thread.
   */
  private volatile boolean incomingEnabled;

  public AgentRestLayer(String host, int port, RestCertificate certificate) {
    this.host = host;
    this.port = port;
    this.certificate = certificate;
  }

  /**
   * @param waitForEnable when true, incoming requests are refused until {@link #enable()}.
   */
  public void initialise(List<ExternalMessageHandler> externalHandlers, boolean waitForEnable)
      throws KeyStoreException, UnrecoverableKeyException, KeyManagementException, CertificateException,
      NoSuchAlgorithmException, IOException {
    // Clearing first makes a second initialise replace the handlers rather than add to them.
    handlers.clear();
    handlers.addAll(externalHandlers);
    // With waitForEnable false, requests are served as soon as start runs; handlers themselves are
    // enabled only in enable.
    incomingEnabled = !waitForEnable;
    if (certificate != null) {
      sslContext = buildSslContext();
    }
  }

  public void start() throws IOException {
    InetSocketAddress address = new InetSocketAddress(host, port);
    if (sslContext != null) {
      HttpsServer httpsServer = HttpsServer.create(address, 0);
      httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
      server = httpsServer;
    } else {
      server = HttpServer.create(address, 0);
    }
    // One context takes every path; dispatch itself checks the base path and answers 404 outside
    // it.
    server.createContext("/", this::dispatch);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public void enable() throws AgentEnableOperationException {
    if (server == null) {
      throw new IllegalStateException("The REST layer is not started");
    }
    // Handlers are enabled in list order; if one throws, later ones stay unenabled and the gate is
    // left as it was.
    for (ExternalMessageHandler handler : handlers) {
      handler.enable(true);
    }
    incomingEnabled = true;
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
    // After a new start, requests therefore get 503 until enable runs, even if initialise did not
    // ask to wait.
    incomingEnabled = false;
  }

  /**
   * The port the server listens on (the configured one, or the one chosen for port 0).
   */
  public int getListeningPort() {
    return server != null ? server.getAddress().getPort() : port;
  }

  public Response send(Request message) throws IOException {
    String query = message.getQueryParams().entrySet().stream()
        .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
            + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
        .collect(Collectors.joining("&"));
    String resource = message.getResource() != null ? message.getResource() : "";
    // Keys and values are form-encoded and joined by &, and the resource is appended raw. For
    // example, root R, resource /apps/1 and a -> x y give R/apps/1?a=x+y, while an empty map adds
    // no question mark.
    URI uri = URI.create(message.getRootSource() + resource + (query.isEmpty() ? "" : "?" + query));
    // A null body sends none, a String goes as is, and anything else is serialised to JSON by
    // Gson.
    String body = message.getBody() == null ? null
        : message.getBody() instanceof String ? (String) message.getBody() : GSON.toJson(message.getBody());
    HttpRequest.Builder builder = HttpRequest.newBuilder(uri)
        .method(message.getMethod(), body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body))
        .header("Content-Type", message.getType());
    if (message.getAcceptedTypes().length > 0) {
      builder.header("Accept", String.join(", ", message.getAcceptedTypes()));
    }
    message.getHeaders().forEach(builder::header);
    HttpClient.Builder client = HttpClient.newBuilder();
    if (sslContext != null) {
      client.sslContext(sslContext);
    }
    try {
      HttpResponse<String> response = client.build().send(builder.build(), HttpResponse.BodyHandlers.ofString());
      return new ExternalResponse(response.statusCode(),
                              response.headers().firstValue("Content-Type").orElse(null), response.body());
    } catch (InterruptedException e) {
      // Restores the interrupt flag before turning the interruption into the declared IOException.
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while sending to " + uri, e);
    }
  }

  private void dispatch(HttpExchange exchange) throws IOException {
    // A RuntimeException from any step, the handler included, is answered 500 with its message, or
    // "null" when it has none.
    try {
      if (!incomingEnabled) {
        reply(exchange, ExternalResponse.text(503, "Agent not ready"));
        return;
      }
      // Read on each request, so setting or clearing the property takes effect without a restart;
      // a missing Authorization header never matches a set token.
      String token = System.getProperty(AUTHORIZATION_TOKEN_PROPERTY);
      if (token != null && !token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        reply(exchange, ExternalResponse.text(401, "Not authorized"));
        return;
      }
      String fullPath = exchange.getRequestURI().getRawPath();
      // Only BASE_PATH followed by a slash is stripped: BASE_PATH plus /apps/42 becomes /apps/42,
      // while BASE_PATH alone or followed by other letters stays whole.
      String path = fullPath.startsWith(BASE_PATH + "/") ? fullPath.substring(BASE_PATH.length()) : fullPath;
      // The identity test holds because a stripped path is always a new String; an unstripped path
      // gets no handler and so a 404.
      ExternalMessageHandler handler = path == fullPath ? null : handlers.stream()
          .filter(h -> h.isEnabled() && serves(h.getPath(), path))
          .max(Comparator.comparingInt(h -> h.getPath().length())).orElse(null);
      if (handler == null) {
        reply(exchange, ExternalResponse.text(404, "No resource at " + fullPath));
        return;
      }
      reply(exchange, handler.handle(toRequest(exchange, path)));
    } catch (RuntimeException e) {
      reply(exchange, ExternalResponse.text(500, String.valueOf(e.getMessage())));
    }
  }

  /**
   * Whether a handler's path, whose {name} segments stand for any one segment, starts the request's path. Of
   * the handlers that serve a path, the one with the longest path takes it.
   */
  private static boolean serves(String handlerPath, String path) {
    // Pieces around each {name} are quoted and joined by a one-segment pattern, and the tail
    // allows anything after a slash. For /apps/{id} the pieces are /apps/ and empty, which matches
    // /apps/42 and /apps/42/flows but not /apps. The -1 limit keeps that trailing empty piece;
    // without it the final placeholder would vanish from the pattern.
    return path.matches(Arrays.stream(handlerPath.split("\\{[^}/]+\\}", -1)).map(Pattern::quote)
        .collect(Collectors.joining("[^/]+")) + "(/.*)?");
  }

  private Request toRequest(HttpExchange exchange, String path) throws IOException {
    Request request = new Request();
    request.setMethod(exchange.getRequestMethod());
    request.setResource(path);
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    if (contentType != null) {
      request.setType(contentType);
    }
    exchange.getRequestHeaders().forEach((name, values) -> request.getHeaders().put(name, String.join(",", values)));
    String rawQuery = exchange.getRequestURI().getRawQuery();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        // Splits on the first = only, so values may contain =; a pair without = gets an empty
        // value, and a repeated key keeps its last value.
        String[] kv = pair.split("=", 2);
        request.getQueryParams().put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                     kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    try (InputStream in = exchange.getRequestBody()) {
      byte[] bytes = in.readAllBytes();
      // An empty body leaves the request body unset; an octet-stream type, parameters allowed,
      // gives raw bytes, and anything else gives UTF-8 text.
      if (bytes.length > 0) {
        request.setBody(request.getType().startsWith("application/octet-stream") ? bytes
            : new String(bytes, StandardCharsets.UTF_8));
      }
    }
    return request;
  }

  private static void reply(HttpExchange exchange, Response response) throws IOException {
    String body = response.getBody(String.class);
    byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
    if (response.getContentType() != null) {
      exchange.getResponseHeaders().set("Content-Type", response.getContentType());
    }
    // Length -1 tells the server there is no body, whereas 0 would mean a chunked body of unknown
    // length.
    exchange.sendResponseHeaders(response.getCode(), bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private SSLContext buildSslContext() throws KeyStoreException, IOException, CertificateException,
      NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException {
    KeyStore keyStore = load(new File(certificate.getKeyStorePath()), certificate.getKeyStorePassword());
    if (certificate.getAlias() != null && !keyStore.containsAlias(certificate.getAlias())) {
      throw new KeyStoreException("No key with alias " + certificate.getAlias());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The key password falls back to the key store password when unset.
    String keyPassword = certificate.getKeyPassword() != null ? certificate.getKeyPassword()
        : certificate.getKeyStorePassword();
    kmf.init(keyStore, keyPassword == null ? null : keyPassword.toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Without a trust store, init(null) makes the factory use the platform's default trust store.
    tmf.init(certificate.getTrustStore().isPresent()
        ? load(certificate.getTrustStore().get(), certificate.getTrustStorePassword())
        : null);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return context;
  }

  private static KeyStore load(File file, String password)
      throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = new FileInputStream(file)) {
      store.load(in, password == null ? null : password.toCharArray());
    }
    return store;
  }
}
