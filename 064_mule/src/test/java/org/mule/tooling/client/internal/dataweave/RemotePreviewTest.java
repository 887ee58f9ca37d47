package org.mule.tooling.client.internal.dataweave;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.agent.rest.client.RestAgentToolingService;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

import com.sun.net.httpserver.HttpServer;

/**
 * A preview of an application runs on the runtime it is deployed to: the service sends it through the agent's REST
 * client, with the event's values in Base64, and gives back what the agent answered.
 */
class RemotePreviewTest {

  private HttpServer agent;
  private final AtomicReference<String> received = new AtomicReference<>();

  @BeforeEach
  void startAgent() throws Exception {
    agent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    agent.createContext("/applications/orders/dataweave/execute", exchange -> {
      received.set(IOUtils.toString(exchange.getRequestBody(), UTF_8));
      byte[] body = "{\"valid\":true,\"result\":\"\\\"ANA\\\"\",\"mediaType\":\"application/json\"}".getBytes(UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    agent.start();
  }

  @AfterEach
  void stopAgent() {
    agent.stop(0);
  }

  @Test
  void previewRunsOnTheRuntimeThroughTheAgent() throws Exception {
    RestAgentToolingService runtimeToolingService = new RestAgentToolingService();
    runtimeToolingService.setToolingApiUrl(new URL("http://localhost:" + agent.getAddress().getPort()), 2000L, 2000L,
                                           Optional.empty(), Optional.empty(), "token");
    RemoteApplicationInvoker orders = new RemoteApplicationInvoker() {

      @Override
      public <R> R evaluateWithRemoteApplication(ApplicationRemoteFunction<R> function) {
        return function.apply("orders", runtimeToolingService);
      }
    };
    DefaultDataWeaveService service = new DefaultDataWeaveService(new LazyValue<>(getClass().getClassLoader()),
                                                                   new ApplicationRemoteRunner(orders), null, null,
                                                                   mock(Serializer.class));

    DataWeavePreviewResponse response = service.execute(DataWeavePreviewRequest.builder()
        .script("upper(payload.name)").event(event("application/json", "{\"name\": \"ana\"}")).build());

    assertTrue(response.isValid());
    assertEquals("\"ANA\"", response.getResult());
    assertEquals("application/json", response.getMediaType());
    assertTrue(received.get().contains("upper(payload.name)"), received.get());
    assertTrue(received.get().contains(Base64.getEncoder().encodeToString("{\"name\": \"ana\"}".getBytes(UTF_8))),
               received.get());

    assertThrows(IllegalArgumentException.class, () -> service.execute(DataWeavePreviewRequest.builder()
        .script("payload").event(event("application/java", "ana")).build()));
  }

  private static EventModel event(String mediaType, String payload) {
    return EventModel.builder().withMessage(MessageModel.builder().withPayload(TypedValueModel.builder()
        .withDataType(DataTypeModel.builder().withType("java.lang.String").withMediaType(mediaType).build())
        .withContent(payload.getBytes(UTF_8)).build()).build()).build();
  }
}
