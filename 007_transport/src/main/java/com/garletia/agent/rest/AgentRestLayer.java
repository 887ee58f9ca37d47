package com.garletia.agent.rest;

import com.garletia.agent.handlers.ExternalMessageHandler;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The agent's HTTP(S) server and client. Incoming requests go to the external handler whose path
 * starts the request path; until {@link #enable()} runs (when initialised to wait for it) they are
 * answered 503. {@link #send(Request)} posts a notification to the request's root source.
 */
public class AgentRestLayer {

  private static final Gson GSON = new Gson();

  private final String host;
  private final int port;
  private final RestCertificate certificate;
  private final List<ExternalMessageHandler> handlers = new ArrayList<>();
  private SSLContext sslContext;
  private HttpServer server;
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
    handlers.clear();
    handlers.addAll(externalHandlers);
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
    server.createContext("/", this::dispatch);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public void enable() {
    if (server == null) {
      throw new IllegalStateException("The REST layer is not started");
    }
    incomingEnabled = true;
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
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
    URI uri = URI.create(message.getRootSource() + resource + (query.isEmpty() ? "" : "?" + query));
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
      return new RestResponse(response.statusCode(),
                              response.headers().firstValue("Content-Type").orElse(null), response.body());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while sending to " + uri, e);
    }
  }

  private void dispatch(HttpExchange exchange) throws IOException {
    try {
      if (!incomingEnabled) {
        reply(exchange, new RestResponse(503, "text/plain", "Agent not ready"));
        return;
      }
      String path = exchange.getRequestURI().getPath();
      ExternalMessageHandler handler = handlers.stream()
          .filter(h -> path.equals(h.getPath()) || path.startsWith(h.getPath() + "/"))
          .findFirst().orElse(null);
      if (handler == null) {
        reply(exchange, new RestResponse(404, "text/plain", "No resource at " + path));
        return;
      }
      reply(exchange, handler.handle(toRequest(exchange, path)));
    } catch (RuntimeException e) {
      reply(exchange, new RestResponse(500, "text/plain", String.valueOf(e.getMessage())));
    }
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
        String[] kv = pair.split("=", 2);
        request.getQueryParams().put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                     kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    try (InputStream in = exchange.getRequestBody()) {
      byte[] bytes = in.readAllBytes();
      if (bytes.length > 0) {
        request.setBody(new String(bytes, StandardCharsets.UTF_8));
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
    String keyPassword = certificate.getKeyPassword() != null ? certificate.getKeyPassword()
        : certificate.getKeyStorePassword();
    kmf.init(keyStore, keyPassword == null ? null : keyPassword.toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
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

  /**
   * A response read from or written to the wire; its body is text (JSON when so typed).
   */
  static class RestResponse implements Response {

    private final int code;
    private final String contentType;
    private final String body;

    RestResponse(int code, String contentType, String body) {
      this.code = code;
      this.contentType = contentType;
      this.body = body;
    }

    @Override
    public String getContentType() {
      return contentType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBody(Class<T> type) {
      if (body == null || type == String.class) {
        return (T) body;
      }
      return GSON.fromJson(body, type);
    }

    @Override
    public int getCode() {
      return code;
    }
  }
}
