/*
 * Starts a full container in a temporary home with the gateway events handler switched on by
 * system property. It then asks the agent's Guice injector for the set of handlers bound for HTTP
 * analytics events and expects exactly one: that handler, enabled and accepting an event.
 */
package com.garletia.agent.gw.http.db.configuration.guice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.gw.http.db.GatewayHttpEventsDBInternalHandler;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The runtime stand-in starts the agent, whose module providers include this one: the gateway events
 * handler, switched on by configuration, is among the handlers of HTTP analytics events and handles one.
 */
class GatewayHttpTrackerModuleProviderTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
    // The property is JVM-wide, so it is cleared after each test to keep it from leaking into
    // later tests in the same run.
    System.clearProperty("mule.agent.gw.http.handler.db.enabled");
  }

  @Test
  void theAgentGivesTheConfiguredHandlerAmongTheHandlersOfItsMessages() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty("mule.agent.gw.http.handler.db.enabled", "true");
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();

    // The anonymous TypeLiteral subclass keeps the generic type past erasure, so Guice finds the
    // set bound for this message type.
    Set<InternalMessageHandler<AnalyticsHttpEvent>> handlers =
        agent.getInjector().getInstance(Key.get(new TypeLiteral<Set<InternalMessageHandler<AnalyticsHttpEvent>>>() {}));
    assertEquals(1, handlers.size());
    InternalMessageHandler<AnalyticsHttpEvent> handler = handlers.iterator().next();
    assertTrue(handler instanceof GatewayHttpEventsDBInternalHandler);
    assertTrue(handler.isEnabled());
    // An empty anonymous subclass is enough, since the handler only logs the event.
    assertTrue(handler.handle(new AnalyticsHttpEvent() {}));
  }
}
