/*
 * Exercises the scheduling service inside a started MuleContainer. deployOrders points the agent's
 * configuration folder at the temp directory, registers a flow named poll and a counting Source
 * when the orders artifact is created, deploys it and returns the service from the agent's
 * injector. The Source counters let the tests see whether the agent restarted or triggered the
 * source. The configuration property must be set before deployOrders and is cleared after each
 * test, when the container is stopped.
 */
package com.garletia.agent.services.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.scheduler.FixedFrequencyScheduler;
import com.garletia.agent.domain.scheduler.Scheduler;
import com.garletia.agent.services.SchedulingService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.source.SchedulerConfiguration;
import org.mule.runtime.api.source.SchedulerMessageSource;
import org.mule.runtime.core.api.construct.Flow;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.standin.MuleContainer;

/**
 * An application with a flow "poll" started by a fixed-frequency scheduler is deployed: the agent
 * applies the scheduler settings of its configuration and restarts the source; it reports the
 * application's schedulers and triggers one on demand.
 */
class AgentSchedulingServiceTest {

  /**
   * System property that holds the scheduler configurations as a JSON array of per-application
   * entries; it is cleared after each test so it can't carry over.
   */
  private static final String CONFIGURATIONS = "mule.agent.scheduling.service.schedulerConfigurations";

  @TempDir
  Path muleHome;

  private MuleContainer container;
  /**
   * One instance shared by the test and the deployment listener, so its counters show what the
   * runtime and the agent did to the source.
   */
  private final Source source = new Source();

  @AfterEach
  void stop() {
    container.stop();
    System.clearProperty(CONFIGURATIONS);
  }

  @Test
  void configuredSettingsAreAppliedWhenTheApplicationIsDeployed() throws Exception {
    // One entry for application orders: a fixed-frequency scheduler whose name and flowName match
    // the registered source, set to 5000 SECONDS and enabled.
    System.setProperty(CONFIGURATIONS, "[{\"applicationName\":\"orders\",\"schedulers\":[{\"type\":\"FixedFrequencyScheduler\","
        + "\"name\":\"polling://poll/\",\"flowName\":\"poll\",\"frequency\":5000,\"timeUnit\":\"SECONDS\",\"enabled\":true}]}]");
    deployOrders();

    // The default frequency is 1000, as the other test shows, so 5000 proves the configured
    // settings reached the source's configuration.
    assertEquals(5000, source.configuration.getFrequency());
    assertEquals(TimeUnit.SECONDS, source.configuration.getTimeUnit());
    // started by the runtime, then restarted with the new settings
    assertEquals(2, source.starts);
    assertTrue(source.isStarted());
  }

  @Test
  void reportsTheSchedulersAndTriggersOneByItsFlow() throws Exception {
    SchedulingService scheduling = deployOrders();

    List<Scheduler> schedulers = scheduling.getSchedulers("orders");
    assertEquals(1, schedulers.size());
    // The cast assumes the service reports this source as a FixedFrequencyScheduler.
    FixedFrequencyScheduler scheduler = (FixedFrequencyScheduler) schedulers.get(0);
    assertEquals("polling://poll/", scheduler.getName());
    assertEquals(1000L, scheduler.getFrequency());
    // With no configured settings, the source keeps its defaults and is started once, by the
    // runtime only.
    assertEquals(1, source.starts);

    scheduling.triggerScheduler("orders", "poll");
    assertEquals(1, source.triggered);
    // A flow name with no scheduler source in orders throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> scheduling.triggerScheduler("orders", "other"));
  }

  private SchedulingService deployOrders() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // the application's flow and its scheduler source, as the runtime registers them
    container.getDeploymentService().addDeploymentListener(new DeploymentListener() {

      @Override
      public void onArtifactCreated(String artifactName, CustomizationService customizationService) {
        // The registration keys poll and poll/source put the source under flow poll, where its
        // root container location also points.
        customizationService.registerCustomServiceImpl("poll", new PollFlow());
        customizationService.registerCustomServiceImpl("poll/source", source);
      }
    });
    // The folder name orders becomes the application name used by every service call.
    container.getDeploymentService().deploy(Files.createDirectories(muleHome.resolve("orders")).toUri());
    // get() fails the test if no MuleAgent is among the container's plugins.
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    return agent.getInjector().getInstance(SchedulingService.class);
  }

  /**
   * Minimal flow named poll whose root container location is also poll, matching the scheduler's
   * flowName.
   */
  private static class PollFlow implements Flow {

    @Override
    public String getName() {
      return "poll";
    }

    @Override
    public ComponentIdentifier getIdentifier() {
      return ComponentIdentifier.buildFromStringRepresentation("mule:flow");
    }

    @Override
    public Location getRootContainerLocation() {
      return Location.builderFromStringRepresentation("poll").build();
    }
  }

  /**
   * Scheduler source that holds a runtime fixed-frequency configuration, reports the scheduler
   * message source identifier and counts its starts and triggers.
   */
  private static class Source implements SchedulerMessageSource, Component {

    final org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler configuration =
        new org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler();
    boolean started;
    /**
     * Never reset, so a stop followed by a start counts as two starts.
     */
    int starts;
    int triggered;

    @Override
    public ComponentIdentifier getIdentifier() {
      return SCHEDULER_MESSAGE_SOURCE_IDENTIFIER;
    }

    @Override
    public Location getRootContainerLocation() {
      return Location.builderFromStringRepresentation("poll").build();
    }

    @Override
    public SchedulerConfiguration getConfiguration() {
      return configuration;
    }

    @Override
    public boolean isStarted() {
      return started;
    }

    @Override
    public void trigger() {
      triggered++;
    }

    @Override
    public void start() {
      started = true;
      starts++;
    }

    @Override
    public void stop() {
      started = false;
    }
  }
}
