/*
 * Starts a full container in a temporary home with the metric publisher switched on by system
 * property. It then asks the agent's Guice injector for the set of handlers bound for metric
 * batches and expects exactly one: this publisher, enabled and accepting a batch.
 */
package com.garletia.agent.monitoring.publisher.configuration.guice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.domain.monitoring.Metric;
import com.garletia.agent.monitoring.publisher.CloudwatchMonitorPublisher;
import java.util.ArrayList;
import java.util.List;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The runtime stand-in starts the agent, whose module providers include this one: the CloudWatch
 * publisher, switched on by configuration, is among the handlers of metric batches and publishes one.
 */
class CloudwatchMonitorModuleProviderTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
    // The property is JVM-wide, so clearing it after each test stops it from leaking into later
    // tests in the same run.
    System.clearProperty("mule.agent.cloudwatch.monitor.publisher.enabled");
  }

  @Test
  void theAgentGivesTheConfiguredHandlerAmongTheHandlersOfItsMessages() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty("mule.agent.cloudwatch.monitor.publisher.enabled", "true");
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();

    // The anonymous TypeLiteral subclass keeps the generic type past erasure, so Guice finds the
    // set bound for exactly this message type.
    Set<InternalMessageHandler<ArrayList<Metric>>> handlers =
        agent.getInjector().getInstance(Key.get(new TypeLiteral<Set<InternalMessageHandler<ArrayList<Metric>>>>() {}));
    assertEquals(1, handlers.size());
    InternalMessageHandler<ArrayList<Metric>> handler = handlers.iterator().next();
    assertTrue(handler instanceof CloudwatchMonitorPublisher);
    assertTrue(handler.isEnabled());
    // The handler's type is ArrayList, so the immutable List.of is copied into one, giving a batch
    // of a single metric.
    assertTrue(handler.handle(new ArrayList<>(List.of(new Metric("memory.used", 42, 1L)))));
  }
}
