/*
 * @BeforeAll picks a free loopback port, creates two application directories, sets the three
 * recording properties and starts the container. It then confirms that the plug-in is loaded and
 * that only the application named by APP, "app", has the "recording.interceptor" entry. Both tests
 * share the static factory and application. The first runs processors through the application and
 * checks the BEFORE and AFTER containers a RecordingClient receives. The second connects a bare
 * Client and checks which containers the server answers with ERROR. The helpers build a fixed
 * location and minimal events whose only variable is count=7.
 */
package com.garletia.mule.munit.recording.server;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.munit.recording.client.IRecordingCallback;
import com.garletia.mule.munit.recording.client.RecordingClient;
import com.garletia.mule.munit.recording.commons.RecordingSystemProperties;
import com.garletia.mule.munit.recording.commons.net.Client;
import com.garletia.mule.munit.recording.commons.net.Connection;
import com.garletia.mule.munit.recording.commons.net.Listener;
import com.garletia.mule.munit.recording.commons.wrappers.Container;
import com.garletia.mule.munit.recording.commons.wrappers.RecordedEvent;
import com.garletia.mule.munit.recording.commons.wrappers.RecordedTypedValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.event.Event;
import org.mule.runtime.api.interception.InterceptionEvent;
import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * The runtime (its stand-in) finds the plug-in through its service file and starts its server; the
 * recorded application gets the interceptor factory, with the application's expression language, and
 * a processor it runs is recorded to the client.
 */
class RecordingRoundTripTest {

  @TempDir
  static Path muleHome;

  private static MuleContainer container;
  private static StandInArtifact application;
  private static RecordingInterceptorFactory factory;

  @BeforeAll
  static void startRuntime() throws Exception {
    int port;
    // Port 0 yields a free loopback port, which is released at once so the recording server can
    // bind it.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    // "app" matches the APP property below, while "other" is the application that must stay
    // unrecorded.
    Files.createDirectories(muleHome.resolve("apps").resolve("app"));
    Files.createDirectories(muleHome.resolve("apps").resolve("other"));
    System.setProperty(RecordingSystemProperties.ENABLE.toString(), "true");
    // Both tests read the port back with Integer.getInteger, so this property is the one place
    // that holds it.
    System.setProperty(RecordingSystemProperties.PORT.toString(), String.valueOf(port));
    System.setProperty(RecordingSystemProperties.APP.toString(), "app");
    container = new MuleContainer(muleHome.toFile());
    container.start();

    assertTrue(container.getPlugins().stream().anyMatch(RecordingPlugin.class::isInstance));
    StandInArtifact other = (StandInArtifact) container.getDeploymentService().findApplication("other");
    // "other" is not the application named by APP, so no interceptor factory may be registered for
    // it.
    assertFalse(other.getStandInRegistry().lookupByName("recording.interceptor").isPresent());
    application = (StandInArtifact) container.getDeploymentService().findApplication("app");
    // The cast fixes the registry entry's type, and the factory is kept for both tests.
    factory = (RecordingInterceptorFactory) application.getStandInRegistry().lookupByName("recording.interceptor").get();
  }

  @AfterAll
  static void stopRuntime() {
    container.stop();
    System.clearProperty(RecordingSystemProperties.ENABLE.toString());
  }

  @Test
  void clientRecordsEachInterceptedProcessor() throws Exception {
    BlockingQueue<Container> before = new LinkedBlockingQueue<>();
    BlockingQueue<Container> after = new LinkedBlockingQueue<>();
    // The callback only queues containers, so the assertions run on the test thread and not on the
    // client's.
    RecordingClient client = new RecordingClient(Integer.getInteger(RecordingSystemProperties.PORT.toString()),
                                                 new IRecordingCallback() {

                                                   @Override
                                                   public void before(Container container) {
                                                     before.add(container);
                                                   }

                                                   @Override
                                                   public void after(Container container) {
                                                     after.add(container);
                                                   }
                                                 });
    assertTrue(client.connect());
    try {
      // flows are not intercepted; a processor is recorded before and after it runs
      assertFalse(factory.intercept(location(ComponentType.FLOW)));
      Container recorded = null;
      // the server takes the new client on its own thread: run until the client has it
      for (int i = 0; i < 50 && recorded == null; i++) {
        // The payload is a stream of "hello", and the processor returns an event with payload
        // "bye", so the BEFORE and AFTER payloads differ.
        application.process(location(ComponentType.OPERATION), event(stream("hello")), e -> event("bye"));
        recorded = before.poll(100, MILLISECONDS);
      }
      assertNotNull(recorded);
      // FLOW carries the root container name and PROCESSOR the full location string, both taken
      // from the helper's location.
      assertEquals("flow1", recorded.get(Container.Key.FLOW));
      assertEquals("flow1/processors/0", recorded.get(Container.Key.PROCESSOR));
      RecordedEvent recordedEvent = (RecordedEvent) recorded.get(Container.Key.EVENT);
      // the stream is read through the application's expression language
      assertEquals("hello", recordedEvent.getPayload().getValue());
      // The count variable is an Integer, which is serialisable, so it arrives as the value itself
      // and not as text.
      assertEquals(7, recordedEvent.getVariables().get("count").getValue());
      Container afterContainer = after.poll(5000, MILLISECONDS);
      assertEquals("bye", ((RecordedEvent) afterContainer.get(Container.Key.EVENT)).getPayload().getValue());
      // Clearing both queues drops containers from the retried runs, so the next poll sees only
      // the failing run.
      before.clear();
      after.clear();

      // The processor's exception still comes out of process, yet an AFTER container follows it.
      // Throwable is serialisable and not a stream, so RecordedTypedValue keeps the exception
      // itself and its message can be read.
      assertThrows(IllegalStateException.class, () -> application.process(location(ComponentType.OPERATION), event("x"), e -> {
        throw new IllegalStateException("boom");
      }));
      afterContainer = after.poll(5000, MILLISECONDS);
      assertNotNull(afterContainer);
      RecordedTypedValue thrown = (RecordedTypedValue) afterContainer.get(Container.Key.THROWABLE);
      assertEquals("boom", ((Throwable) thrown.getValue()).getMessage());
    } finally {
      client.disconnect();
      client.dispose();
    }
  }

  /** The server takes the client's replies (OK, YES, NO) silently and answers anything else with ERROR. */
  @Test
  void serverAcceptsRepliesAndRejectsOtherContainers() throws Exception {
    // errors is polled from the test thread, while replied is touched only by the connection's
    // single reader thread.
    BlockingQueue<Container> errors = new LinkedBlockingQueue<>();
    List<Container> replied = new ArrayList<>();
    Listener raw = (Connection connection, Object object) -> {
      Container container = (Container) object;
      if (container.type() == Container.Type.ERROR) {
        errors.add(container);
      } else if (replied.isEmpty()) {
        replied.add(container);
        // YES, NO and OK reuse the request's id, while the CHECK gets a new id of its own, so the
        // server sees three replies and one request.
        connection.send(new Container(Container.Type.YES, container.id()));
        connection.send(new Container(Container.Type.NO, container.id()));
        connection.send(new Container(Container.Type.OK, container.id()));
        connection.send(new Container(Container.Type.CHECK));
      }
    };
    Client client = new Client(raw);
    client.connect(Integer.getInteger(RecordingSystemProperties.PORT.toString()));
    try {
      // The interceptor is called directly with an empty parameter map, so no application
      // processor runs.
      RecordingInterceptor interceptor = factory.get();
      // The loop repeats every 100 ms, for at most 50 rounds, until an ERROR arrives, since the
      // server may not yet have accepted the client.
      for (int i = 0; i < 50 && errors.isEmpty(); i++) {
        interceptor.before(location(ComponentType.OPERATION), Collections.emptyMap(), event("x"));
        Thread.sleep(100);
      }
      Container error = errors.poll(5000, MILLISECONDS);
      assertNotNull(error);
      // the first and only error answers the CHECK: the YES, NO and OK before it got no reply
      assertTrue(String.valueOf(error.get(Container.Key.MESSAGE)).contains("CHECK"));
      // A short second poll that yields nothing shows that no further ERROR follows.
      assertTrue(errors.poll(200, MILLISECONDS) == null);
    } finally {
      client.close();
    }
  }

  /**
   * Every location reports "flow1" and "flow1/processors/0"; only the component type passed in
   * varies, and it decides whether the factory intercepts.
   */
  private static ComponentLocation location(ComponentType type) {
    return new ComponentLocation() {

      @Override
      public String getLocation() {
        return "flow1/processors/0";
      }

      @Override
      public String getRootContainerName() {
        return "flow1";
      }

      @Override
      public org.mule.runtime.api.component.TypedComponentIdentifier getComponentIdentifier() {
        return () -> type;
      }
    };
  }

  /**
   * An InputStream is not recordable as it is, so valueOf must read it through the expression
   * language, and the recorded payload arrives as "hello".
   */
  private static TypedValue<InputStream> stream(String text) {
    return TypedValue.of(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  private static InterceptionEvent event(String payload) {
    return event(TypedValue.of(payload));
  }

  /**
   * The event's attributes hold null, which is recorded without evaluation; its only variable is
   * count=7, and it never carries an error.
   */
  private static InterceptionEvent event(TypedValue<?> payload) {
    Message message = new Message() {

      @SuppressWarnings("unchecked")
      @Override
      public <T> TypedValue<T> getPayload() {
        return (TypedValue<T>) payload;
      }

      @Override
      public <T> TypedValue<T> getAttributes() {
        return TypedValue.of(null);
      }
    };
    return new InterceptionEvent() {

      @Override
      public Message getMessage() {
        return message;
      }

      @Override
      public Map<String, TypedValue<?>> getVariables() {
        return Collections.singletonMap("count", TypedValue.of(7));
      }

      @Override
      public Optional<Error> getError() {
        return Optional.empty();
      }
    };
  }
}
