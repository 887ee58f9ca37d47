/*
 * Runs a real JDK HttpServer on a loopback ephemeral port as the agent and points a
 * RestAgentToolingService at it. ApplicationValueProviderService is wired through an inline
 * invoker that always targets application "orders". A lambda locator resolves only
 * "listener-config" to a mocked component. The server answers every provider path under that
 * component: a path ending in "/channel" gets one value, and any other path gets an empty list
 * with a failure message. Each test gets a fresh server from start, and stop shuts it down
 * afterwards.
 */
package org.mule.tooling.client.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.agent.rest.client.RestAgentToolingService;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.client.api.value.ValueResult;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.NoOpValueProviderCache;
import org.mule.tooling.client.internal.values.ValueProviderCache;

import com.sun.net.httpserver.HttpServer;

/**
 * The values of an application's value provider come from the runtime it is deployed to, through the agent's REST
 * client; a component the configuration doesn't hold, or a provider the runtime fails, gives a failed result.
 */
class ValuesThroughTheAgentTest {

  /**
   * Created anew before each test and stopped after it, so no port or handler outlives a test.
   */
  private HttpServer agent;
  private ApplicationValueProviderService service;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system pick a free port, read back later through getAddress, and a backlog
    // of 0 takes the system default.
    agent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // The context is a prefix, so any provider name after valueProviders/ reaches this handler.
    // The branch on the path suffix gives "channel" and "region" their different bodies.
    agent.createContext("/applications/orders/components/listener-config/valueProviders/", exchange -> {
      String body = exchange.getRequestURI().getPath().endsWith("/channel")
          ? "{\"values\":[{\"id\":\"eu\",\"displayName\":\"Europe\"}]}"
          : "{\"values\":[],\"failure\":\"No provider named region\"}";
      byte[] bytes = body.getBytes(UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      // Status 200 is sent even for the failure body, so the failure travels only inside the JSON.
      // The length given is the byte count of the UTF-8 body.
      exchange.sendResponseHeaders(200, bytes.length);
      // Closing the response body stream completes the exchange.
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    agent.start();
    RestAgentToolingService runtimeToolingService = new RestAgentToolingService();
    // The URL uses the port the server actually bound; "token" and the two long values are passed
    // as they stand.
    runtimeToolingService.setToolingApiUrl(new URL("http://localhost:" + agent.getAddress().getPort()), 2000L, 2000L,
                                           Optional.empty(), Optional.empty(), "token");
    // Every remote function runs with the fixed name "orders" and the REST client, which is why
    // the server context starts with /applications/orders.
    RemoteApplicationInvoker orders = new RemoteApplicationInvoker() {

      @Override
      public <R> R evaluateWithRemoteApplication(ApplicationRemoteFunction<R> function) {
        return function.apply("orders", runtimeToolingService);
      }
    };
    ComponentAst listenerConfig = mock(ComponentAst.class);
    // Lookup compares the location's string form, so only "listener-config" is found and every
    // other location gives an empty Optional.
    ComponentLocator<ComponentAst> locator =
        location -> location.toString().equals("listener-config") ? Optional.of(listenerConfig) : Optional.empty();
    // The component supplier gives an empty list, the serializer is a mock, and the cache and
    // locator are wrapped in LazyValue as the constructor takes them.
    service = new ApplicationValueProviderService(orders, () -> emptyList(), mock(Serializer.class),
                                                  new LazyValue<ValueProviderCache>(new NoOpValueProviderCache()),
                                                  new LazyValue<>(locator));
  }

  @AfterEach
  void stop() {
    // A delay of 0 stops the server without waiting for open exchanges.
    agent.stop(0);
  }

  @Test
  void valuesComeFromTheRuntime() {
    // The request path ends in /channel, so the server returns the single value with id "eu" and
    // display name "Europe".
    ValueResult result = service.getValues(request("listener-config", "channel"));

    assertTrue(result.isSuccess());
    Value value = result.getValues().iterator().next();
    assertEquals("eu", value.getId());
    assertEquals("Europe", value.getDisplayName());
  }

  @Test
  void failuresComeBackAsFailedResults() {
    // "region" gets the failure body, and the failure message is the JSON "failure" text.
    ValueResult failed = service.getValues(request("listener-config", "region"));
    assertFalse(failed.isSuccess());
    assertEquals("No provider named region", failed.getFailure().get().getMessage());

    // The locator finds nothing for "other-config", and the failure message must name that
    // location.
    ValueResult missing = service.getValues(request("other-config", "channel"));
    assertFalse(missing.isSuccess());
    assertTrue(missing.getFailure().get().getMessage().contains("other-config"));
  }

  /**
   * Sets only the location and the provider name, the two fields these tests vary.
   */
  private static ValueProviderRequest request(String location, String providerName) {
    ValueProviderRequest request = new ValueProviderRequest();
    request.setLocation(location);
    request.setProviderName(providerName);
    return request;
  }
}
