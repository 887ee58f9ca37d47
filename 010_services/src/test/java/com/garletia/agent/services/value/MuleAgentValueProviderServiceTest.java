/*
 * Starts a runtime container with the agent and one application, orders. It gives that application
 * its own value provider, which returns one value whose id echoes the location and provider name
 * it was asked for. It then asks the agent's value service for values. The id of the returned
 * value shows that the request reached the application's provider unchanged.
 */
package com.garletia.agent.services.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.services.AgentValueProviderService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueProviderService;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * The agent's value service gives the values a deployed application's value provider resolves for a
 * component's parameter.
 */
class MuleAgentValueProviderServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void valuesComeFromTheApplicationsValueProvider() throws Exception {
    // Creating apps/orders before the container starts lets findApplication("orders") return that
    // application.
    Files.createDirectories(muleHome.resolve("apps/orders"));
    // Keeps the agent's configuration inside this test's temporary home.
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // The agent is found among the container's plug-ins, and the service is then reached through
    // the agent's injector.
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    Application orders = container.getDeploymentService().findApplication("orders");
    // the application's own value provider: one value naming what it was asked
    ((StandInArtifact) orders).getStandInRegistry().register("_muleValueProviderService", (ValueProviderService)
        (location, provider) -> ValueResult.resultFrom(Collections.singleton(value(location + "#" + provider))));

    // Location "listener-config" with provider "channel" should come back as the value
    // "listener-config#channel".
    ValueResult result = agent.getInjector().getInstance(AgentValueProviderService.class)
        .getValues(orders, Location.builderFromStringRepresentation("listener-config").build(), "channel");

    assertTrue(result.isSuccess());
    // The id joins the location and provider name with #, so any change to either on the way would
    // show here.
    assertEquals("listener-config#channel", result.getValues().iterator().next().getId());
  }

  private static Value value(String id) {
    // A minimal value whose display name is the same as its id.
    return new Value() {

      @Override
      public String getId() {
        return id;
      }

      @Override
      public String getDisplayName() {
        return id;
      }
    };
  }
}
