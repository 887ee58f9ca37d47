/*
 * Starts a full container in a per-test temporary home, finds the agent among its plugins and asks
 * the agent's Guice injector for what it bound. One test enables the analytics handler by system
 * property and expects it to be the single member of the set of tracking-notification handlers,
 * enabled and accepting a notification. The other leaves it unconfigured and expects the handler,
 * fetched directly by class, to report itself disabled and refuse one.
 */
package com.garletia.agent.eventtracker.analytics.configuration.guice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.eventtracker.analytics.EventTrackingAnalyticsInternalHandler;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The runtime stand-in starts the agent, whose module providers include this one: the analytics handler,
 * switched on by configuration, is among the handlers of tracking notifications and handles one.
 */
class AnalyticsEventTrackerModuleProviderTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    // Runs after each test; the enabled property is global to the JVM, so clearing it keeps the
    // second test, which relies on its absence, from inheriting true.
    container.stop();
    System.clearProperty("mule.agent.tracking.handler.analytics.enabled");
  }

  @Test
  void theAgentGivesTheConfiguredHandlerAmongTheHandlersOfItsMessages() throws Exception {
    // Set before the container starts, so the agent reads its configuration from a conf folder
    // under this test's fresh temporary home.
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty("mule.agent.tracking.handler.analytics.enabled", "true");
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();

    // The anonymous TypeLiteral subclass keeps the full generic type that erasure would lose, so
    // Guice returns the set bound for this exact message type.
    Set<InternalMessageHandler<AgentTrackingNotification>> handlers =
        agent.getInjector().getInstance(Key.get(new TypeLiteral<Set<InternalMessageHandler<AgentTrackingNotification>>>() {}));
    assertEquals(1, handlers.size());
    InternalMessageHandler<AgentTrackingNotification> handler = handlers.iterator().next();
    assertTrue(handler instanceof EventTrackingAnalyticsInternalHandler);
    assertTrue(handler.isEnabled());
    assertTrue(handler.handle(new AgentTrackingNotification("orders", "MESSAGE_PROCESSOR", "start", "flow/processors/0", 1L)));
  }

  @Test
  void unconfiguredTheHandlerIsOffAndRefusesNotifications() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();

    EventTrackingAnalyticsInternalHandler handler = agent.getInjector().getInstance(EventTrackingAnalyticsInternalHandler.class);
    assertFalse(handler.isEnabled());
    assertFalse(handler.handle(new AgentTrackingNotification("orders", "MESSAGE_PROCESSOR", "start", "flow/processors/0", 1L)));
  }
}
