package com.garletia.agent.rest.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.common.base.Optional;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The transport, configured as the agent configures it, posts a notification to the callback URL with
 * the callback's headers; without a callback it sends nothing.
 */
class RestAgentTransportTest {

  private HttpServer callbackServer;
  private RestAgentTransport transport;

  @AfterEach
  void stop() throws Exception {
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
    callbackServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    callbackServer.createContext("/", exchange -> {
      try (InputStream in = exchange.getRequestBody()) {
        received.set(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Env") + " "
            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      exchange.sendResponseHeaders(201, -1);
      exchange.close();
    });
    callbackServer.start();

    transport = configuredTransport("{\"url\":\"http://127.0.0.1:" + callbackServer.getAddress().getPort()
        + "\",\"headers\":{\"X-Env\":\"test\"}}");
    Request notification = new Request();
    notification.setMethod("POST");
    notification.setResource("/notifications");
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

    assertFalse(transport.send(notification).isPresent());
  }

  private static RestAgentTransport configuredTransport(String callback) throws Exception {
    Properties configured = new Properties();
    configured.setProperty("rest.agent.transport.host", "127.0.0.1");
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      configured.setProperty("rest.agent.transport.port", String.valueOf(socket.getLocalPort()));
    }
    if (callback != null) {
      configured.setProperty("rest.agent.transport.callback", callback);
    }
    RestAgentTransport transport = Guice.createInjector(binder -> {
      com.google.inject.multibindings.Multibinder.newSetBinder(binder, com.garletia.agent.handlers.ExternalMessageHandler.class);
    }).getInstance(RestAgentTransport.class);
    new AgentConfigurer(configured).configure(transport);
    transport.initialise();
    transport.start();
    transport.enableIncomingRequests();
    return transport;
  }
}
