/*
 * Starts a real transport on a free loopback port through the same configurer and lifecycle calls
 * the agent makes, then checks it in both directions. Outgoing notifications go to a small JDK
 * HTTP server that acts as the callback, and incoming requests come from java.net.http and reach
 * echo handlers. Each test builds its transport with configuredTransport, which records the port
 * that get then targets. stop clears the token property and shuts down whatever the test started,
 * so no state carries over from one test to the next.
 */
package com.garletia.agent.rest.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.rest.AgentRestLayer;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.google.inject.multibindings.Multibinder;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The transport, configured as the agent configures it, posts a notification to the callback URL with
 * the callback's headers; without a callback it sends nothing. It serves its handlers under /mule, and
 * only to the runtime's token when the runtime has one; a request goes, as sent, to the handler with the longest
 * path that serves it.
 */
class RestAgentTransportTest {

  /**
   * Only the notification test creates this server, so it stays null in the other tests and stop
   * must check for that.
   */
  private HttpServer callbackServer;
  private RestAgentTransport transport;
  /**
   * Written by configuredTransport and read by get, so get always targets the transport built
   * last.
   */
  private int port;

  @AfterEach
  void stop() throws Exception {
    // The token is a JVM-wide property, so it is cleared first. A token left over from an earlier
    // test would turn the token-less gets of later tests into 401s.
    System.clearProperty(AgentRestLayer.AUTHORIZATION_TOKEN_PROPERTY);
    // Null when configuredTransport failed before returning, or when the test never built a
    // transport.
    if (transport != null) {
      transport.stop();
    }
    if (callbackServer != null) {
      callbackServer.stop(0);
    }
  }

  @Test
  void notificationGoesToTheCallbackWithItsHeaders() throws Exception {
    AtomicReference<String> received = new AtomicReference<>();
    // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
    callbackServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    callbackServer.createContext("/", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        // Path, X-Env header and body are joined with spaces, so one assertion checks all three.
        received.set(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Env") + " "
            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      // -1 means no response body. 201 differs from a plain 200, so the first assertion shows the
      // callback's own code is passed back.
      exchange.sendResponseHeaders(201, -1);
      exchange.close();
    });
    callbackServer.start();

    // The callback is given as JSON with a url and a map of headers to add to each notification.
    transport = configuredTransport("{\"url\":\"http://127.0.0.1:" + callbackServer.getAddress().getPort()
        + "\",\"headers\":{\"X-Env\":\"test\"}}");
    Request notification = new Request();
    notification.setMethod("POST");
    notification.setResource("/notifications");
    // A map body is expected to arrive at the callback as the JSON text {"state":"DEPLOYED"}.
    notification.setBody(Collections.singletonMap("state", "DEPLOYED"));

    Optional<Response> response = transport.send(notification);

    assertEquals(201, response.get().getCode());
    assertEquals("/notifications test {\"state\":\"DEPLOYED\"}", received.get());
  }

  @Test
  void withoutCallbackNothingIsSent() throws Exception {
    transport = configuredTransport(null);
    Request notification = new Request();
    notification.setResource("/notifications");

    // With no callback property, send returns an absent Optional instead of throwing.
    assertFalse(transport.send(notification).isPresent());
  }

  @Test
  void aHandlerIsServedUnderTheBasePathToTheRuntimesTokenOnly() throws Exception {
    // Set before the transport is built, so it is already in place whenever the transport reads
    // it.
    System.setProperty(AgentRestLayer.AUTHORIZATION_TOKEN_PROPERTY, "t0ken");
    transport = configuredTransport(null, new Echo("/things"));

    // The token goes in the Authorization header as is, with no scheme. The handler sees the
    // resource with /mule removed.
    assertEquals("200 /things: GET /things/1", get("/mule/things/1", "t0ken"));
    assertEquals("401 Not authorized", get("/mule/things/1", null));
    assertEquals("401 Not authorized", get("/mule/things/1", "other"));
    // The same path without the /mule prefix is not served.
    assertEquals("404 No resource at /things/1", get("/things/1", "t0ken"));
    // /mule/thingsX shares the text prefix /mule/things but does not match /things, so paths match
    // by whole segment.
    assertEquals("404 No resource at /mule/thingsX", get("/mule/thingsX", "t0ken"));
  }

  @Test
  void aRequestGoesAsSentToTheHandlerWithTheLongestPathThatServesIt() throws Exception {
    transport = configuredTransport(null, new Echo("/things"), new Echo("/things/{id}/parts"));

    // The encoded slash in a%2Fb stays encoded and fills the single {id} segment. The longer path
    // beats /things.
    assertEquals("200 /things/{id}/parts: GET /things/a%2Fb/parts/7", get("/mule/things/a%2Fb/parts/7", null));
    // partsX is not the parts segment, so the request falls back to the shorter /things.
    assertEquals("200 /things: GET /things/1/partsX", get("/mule/things/1/partsX", null));
  }

  /** Answers with its path and the request it was given. */
  private static class Echo implements ExternalMessageHandler {

    private final String path;
    /**
     * Starts false and changes only through enable. handle answers whether or not it is set.
     */
    private boolean enabled;

    Echo(String path) {
      this.path = path;
    }

    @Override
    public String getPath() {
      return path;
    }

    @Override
    public Response handle(Request request) {
      // For example, path /things with GET /things/1 gives the body "/things: GET /things/1".
      return ExternalResponse.text(200, path + ": " + request.getMethod() + " " + request.getResource());
    }

    @Override
    public void enable(boolean enable) throws AgentEnableOperationException {
      enabled = enable;
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }
  }

  private String get(String path, String token) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
    if (token != null) {
      // Left out entirely for a null token, which is the unauthenticated case.
      request.header("Authorization", token);
    }
    HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    return response.statusCode() + " " + response.body();
  }

  private RestAgentTransport configuredTransport(String callback, ExternalMessageHandler... handlers) throws Exception {
    Properties configured = new Properties();
    configured.setProperty("rest.agent.transport.host", "127.0.0.1");
    // A server socket opened on port 0 borrows a free port number. It is closed when the try ends,
    // before the transport binds that port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
      configured.setProperty("rest.agent.transport.port", String.valueOf(port));
    }
    // With no callback the property is left out entirely rather than set empty.
    if (callback != null) {
      configured.setProperty("rest.agent.transport.callback", callback);
    }
    // Binds each given handler instance into the set of ExternalMessageHandler. With no handlers
    // the Multibinder still binds an empty set.
    RestAgentTransport transport = Guice.createInjector(binder -> {
      Multibinder<ExternalMessageHandler> bound = Multibinder.newSetBinder(binder, ExternalMessageHandler.class);
      for (ExternalMessageHandler handler : handlers) {
        bound.addBinding().toInstance(handler);
      }
    }).getInstance(RestAgentTransport.class);
    // The configured values are applied before initialise. The transport then gets the same three
    // calls, in the same order, that MuleAgent.start gives each enabled transport.
    new AgentConfigurer(configured).configure(transport);
    transport.initialise();
    transport.start();
    transport.enableIncomingRequests();
    return transport;
  }
}
