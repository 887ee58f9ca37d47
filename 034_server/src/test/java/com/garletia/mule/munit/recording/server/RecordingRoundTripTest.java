package com.garletia.mule.munit.recording.server;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import com.garletia.mule.runtime.module.plugin.api.MulePlugin;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.event.Event;
import org.mule.runtime.api.interception.InterceptionEvent;
import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.TypedValue;

class RecordingRoundTripTest {

  private static MulePlugin plugin;
  private static RecordingInterceptorFactory factory;

  /** Starts the plug-in as the runtime does: found through its service file, then initialised. */
  @BeforeAll
  static void startPlugin() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty(RecordingSystemProperties.ENABLE.toString(), "true");
    System.setProperty(RecordingSystemProperties.PORT.toString(), String.valueOf(port));
    System.setProperty(RecordingSystemProperties.APP.toString(), "app");
    for (MulePlugin found : ServiceLoader.load(MulePlugin.class)) {
      if (found instanceof RecordingPlugin) {
        plugin = found;
      }
    }
    assertNotNull(plugin);
    plugin.initialise();
    plugin.start();

    Map<String, Class<?>> registered = new HashMap<>();
    CustomizationService customizationService = new CustomizationService() {

      @Override
      public void registerCustomServiceImpl(String serviceId, Object serviceImpl) {}

      @Override
      public void registerCustomServiceClass(String serviceId, Class<?> serviceClass) {
        registered.put(serviceId, serviceClass);
      }
    };
    ((RecordingPlugin) plugin).getDeploymentListener().onArtifactCreated("other", customizationService);
    assertTrue(registered.isEmpty());
    ((RecordingPlugin) plugin).getDeploymentListener().onArtifactCreated("app", customizationService);

    // the artifact creates the registered service and injects its expression language
    factory = (RecordingInterceptorFactory) registered.get("recording.interceptor").getDeclaredConstructor().newInstance();
    Field field = RecordingInterceptorFactory.class.getDeclaredField("expressionLanguage");
    field.setAccessible(true);
    ExpressionLanguage identity = (expression, context) -> context.lookup("value").orElse(TypedValue.of(null));
    field.set(factory, identity);
    factory.initialise();
    factory.start();
  }

  @AfterAll
  static void stopPlugin() throws Exception {
    plugin.stop();
    plugin.dispose();
    System.clearProperty(RecordingSystemProperties.ENABLE.toString());
  }

  @Test
  void clientRecordsEachInterceptedProcessor() throws Exception {
    BlockingQueue<Container> before = new LinkedBlockingQueue<>();
    BlockingQueue<Container> after = new LinkedBlockingQueue<>();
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
      assertFalse(factory.intercept(location(ComponentType.FLOW)));
      assertTrue(factory.intercept(location(ComponentType.OPERATION)));

      RecordingInterceptor interceptor = factory.get();
      Container recorded = null;
      // the server takes the new client on its own thread: send until the client has it
      for (int i = 0; i < 50 && recorded == null; i++) {
        interceptor.before(location(ComponentType.OPERATION), Collections.emptyMap(), event("hello"));
        recorded = before.poll(100, MILLISECONDS);
      }
      assertNotNull(recorded);
      assertEquals("flow1", recorded.get(Container.Key.FLOW));
      assertEquals("flow1/processors/0", recorded.get(Container.Key.PROCESSOR));
      RecordedEvent recordedEvent = (RecordedEvent) recorded.get(Container.Key.EVENT);
      assertEquals("hello", recordedEvent.getPayload().getValue());
      assertEquals(7, recordedEvent.getVariables().get("count").getValue());

      interceptor.after(location(ComponentType.OPERATION), event("bye"), Optional.of(new IllegalStateException("boom")));
      Container afterContainer = after.poll(5000, MILLISECONDS);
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
    BlockingQueue<Container> errors = new LinkedBlockingQueue<>();
    List<Container> replied = new ArrayList<>();
    Listener raw = (Connection connection, Object object) -> {
      Container container = (Container) object;
      if (container.type() == Container.Type.ERROR) {
        errors.add(container);
      } else if (replied.isEmpty()) {
        replied.add(container);
        connection.send(new Container(Container.Type.YES, container.id()));
        connection.send(new Container(Container.Type.NO, container.id()));
        connection.send(new Container(Container.Type.OK, container.id()));
        connection.send(new Container(Container.Type.CHECK));
      }
    };
    Client client = new Client(raw);
    client.connect(Integer.getInteger(RecordingSystemProperties.PORT.toString()));
    try {
      RecordingInterceptor interceptor = factory.get();
      for (int i = 0; i < 50 && errors.isEmpty(); i++) {
        interceptor.before(location(ComponentType.OPERATION), Collections.emptyMap(), event("x"));
        Thread.sleep(100);
      }
      Container error = errors.poll(5000, MILLISECONDS);
      assertNotNull(error);
      // the first and only error answers the CHECK: the YES, NO and OK before it got no reply
      assertTrue(String.valueOf(error.get(Container.Key.MESSAGE)).contains("CHECK"));
      assertTrue(errors.poll(200, MILLISECONDS) == null);
    } finally {
      client.close();
    }
  }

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

  private static InterceptionEvent event(String payload) {
    Message message = new Message() {

      @SuppressWarnings("unchecked")
      @Override
      public <T> TypedValue<T> getPayload() {
        return (TypedValue<T>) TypedValue.of(payload);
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
