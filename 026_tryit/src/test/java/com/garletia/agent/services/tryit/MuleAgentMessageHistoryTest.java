/*
 * Starts a MuleContainer with the agent's configuration folder in a temp directory and gets the
 * agent's injector. The first test enables history for orders, feeds the named message history
 * tracking handler four notifications, reads the kept ones back in chunks and disables history
 * again. The second shows that enabling fails when the handler is configured off. The
 * handler-enabled property is cleared after each test, when the container is stopped.
 */
package com.garletia.agent.services.tryit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.domain.tryit.MessageHistoryCollectorInternalHandlerNotEnabledException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.MessageHistory;
import com.garletia.agent.services.TrackingService;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.notification.MessageProcessorNotification;
import org.mule.runtime.standin.MuleContainer;

/**
 * With message history on for an application, the agent tracks it and its tracking handler buffers
 * the application's processor notifications, which are then retrieved in chunks; other applications
 * and other notifications are not kept. Without the tracking handler on, history can't be enabled.
 */
class MuleAgentMessageHistoryTest {

  /**
   * Configuration key that switches the message history tracking handler on or off.
   */
  private static final String HANDLER_ENABLED = "mule.agent.tracking.handler.messageHistory.enabled";
  /**
   * Type string a notification must carry to be kept: the class name of
   * MessageProcessorNotification.
   */
  private static final String PROCESSOR = MessageProcessorNotification.class.getName();

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
    System.clearProperty(HANDLER_ENABLED);
  }

  @Test
  void buffersTheTrackedApplicationsProcessorNotifications() throws Exception {
    Injector injector = startAgent();
    MessageHistory history = injector.getInstance(MessageHistory.class);
    InternalMessageHandler<AgentTrackingNotification> handler = injector.getInstance(
        Key.get(new TypeLiteral<InternalMessageHandler<AgentTrackingNotification>>() {},
                Names.named("mule.agent.tracking.handler.messageHistory")));

    history.enableMessageHistory("orders");
    // Enabling history also puts orders under tracking.
    assertTrue(injector.getInstance(TrackingService.class).isTracked("orders"));
    // Of these four, only the two processor notifications of orders are kept; the pipeline
    // notification and the billing one are dropped.
    handler.handle(notification("orders", PROCESSOR, "flow/processors/0"));
    handler.handle(notification("orders", "PipelineMessageNotification", "flow"));
    handler.handle(notification("billing", PROCESSOR, "flow/processors/0"));
    handler.handle(notification("orders", PROCESSOR, "flow/processors/1"));

    // A chunk of 1 returns the oldest kept notification and removes it, so a chunk of 10 then
    // returns only processors/1.
    assertEquals(List.of("flow/processors/0"), resources(history.retrieveNotifications("orders", 1)));
    assertEquals(List.of("flow/processors/1"), resources(history.retrieveNotifications("orders", 10)));

    history.disableMessageHistory("orders");
    assertFalse(injector.getInstance(TrackingService.class).isTracked("orders"));
    // After disabling, the application has no history, and reading it throws
    // NoSuchApplicationException instead of returning an empty list.
    assertThrows(NoSuchApplicationException.class, () -> history.retrieveNotifications("orders", 10));
  }

  @Test
  void historyNeedsTheTrackingHandlerOn() throws Exception {
    // Set before startAgent so the handler comes up disabled.
    System.setProperty(HANDLER_ENABLED, "false");
    MessageHistory history = startAgent().getInstance(MessageHistory.class);

    assertThrows(MessageHistoryCollectorInternalHandlerNotEnabledException.class, () -> history.enableMessageHistory("orders"));
  }

  private Injector startAgent() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // get() fails the test if no MuleAgent is among the plugins.
    return ((MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get()).getInjector();
  }

  private static AgentTrackingNotification notification(String application, String type, String resource) {
    // The action start and the current time fill the remaining fields; only application, type and
    // resource affect the checks.
    return new AgentTrackingNotification(application, type, "start", resource, System.currentTimeMillis());
  }

  private static List<String> resources(List<AgentTrackingNotification> notifications) {
    return notifications.stream().map(AgentTrackingNotification::getResourceIdentifier).collect(Collectors.toList());
  }
}
