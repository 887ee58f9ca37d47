/*
 * Runs a runtime container with the agent and registers two in-memory queues as an application's
 * gateway analytics and policy-violation queues as that application is created. It then deploys
 * the application and watches whether the agent drains the queues. The service properties turn the
 * relay on and make it poll every 20 milliseconds, and only the handler property differs between
 * the two tests. Every property is cleared after each test because system properties are shared by
 * the whole JVM.
 */
package com.garletia.agent.service.gw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.standin.MuleContainer;

/**
 * When an application holding the gateway's analytics queues is deployed, the agent's relay takes
 * their events to the enabled handlers (the gateway events handler here); with no handler enabled,
 * the events stay queued.
 */
class AgentGwHttpMetricServiceTest {

  /**
   * Set only by the test that expects relaying.
   */
  private static final String HANDLER_ENABLED = "mule.agent.gw.http.handler.db.enabled";

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private final Queue<AnalyticsHttpEvent> analytics = new ConcurrentLinkedQueue<>();
  private final Queue<AnalyticsHttpEvent> violations = new ConcurrentLinkedQueue<>();

  @AfterEach
  void stop() {
    container.stop();
    System.clearProperty(HANDLER_ENABLED);
    System.clearProperty("mule.agent.gw.http.service.enabled");
    System.clearProperty("mule.agent.gw.http.service.pollingFrequency");
    System.clearProperty("mule.agent.gw.http.service.frequencyTimeUnit");
  }

  @Test
  void queuedEventsAreRelayedToTheEnabledHandler() throws Exception {
    System.setProperty(HANDLER_ENABLED, "true");
    deployApplicationWithQueuedEvents();

    // Polls up to 100 times, 50 ms apart, so it waits at most 5 seconds. It stops as soon as both
    // queues are empty.
    for (int i = 0; i < 100 && !(analytics.isEmpty() && violations.isEmpty()); i++) {
      Thread.sleep(50);
    }
    assertTrue(analytics.isEmpty());
    assertTrue(violations.isEmpty());
  }

  @Test
  void withNoHandlerEnabledEventsStayQueued() throws Exception {
    deployApplicationWithQueuedEvents();

    // 300 ms covers 15 polling periods of 20 ms, enough time for events to leave if they were
    // relayed without a handler.
    Thread.sleep(300);
    // 3 and 1 are the counts the deploy helper queued.
    assertEquals(3, analytics.size());
    assertEquals(1, violations.size());
  }

  private void deployApplicationWithQueuedEvents() throws Exception {
    // Keeps the agent's configuration inside this test's temporary home.
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty("mule.agent.gw.http.service.enabled", "true");
    System.setProperty("mule.agent.gw.http.service.pollingFrequency", "20");
    System.setProperty("mule.agent.gw.http.service.frequencyTimeUnit", "MILLISECONDS");
    for (int i = 0; i < 3; i++) {
      // Empty events: only how many are queued matters, not what they hold.
      analytics.add(new AnalyticsHttpEvent() {});
    }
    violations.add(new AnalyticsHttpEvent() {});
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // the gateway registers its queues in the application it runs in
    container.getDeploymentService().addDeploymentListener(new DeploymentListener() {

      // Registered after start but before deploy, so it sees the creation of the api application.
      @Override
      public void onArtifactCreated(String artifactName, CustomizationService customizationService) {
        // These service names are where the queues must be found for the agent to take their
        // events.
        customizationService.registerCustomServiceImpl("_analyticsQueue", analytics);
        customizationService.registerCustomServiceImpl("_analyticsPolicyViolationQueue", violations);
      }
    });
    // An empty api directory under the temporary home is deployed by its URI.
    container.getDeploymentService().deploy(Files.createDirectories(muleHome.resolve("api")).toUri());
  }
}
