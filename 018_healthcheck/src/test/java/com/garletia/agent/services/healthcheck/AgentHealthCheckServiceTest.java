/*
 * Registers health-check validators in the registry of the "orders" application and checks the
 * agent's answers. A ready application gives empty, a not-ready one gives the validator's
 * description as the exception message, and an unknown application or API is refused.
 */
package com.garletia.agent.services.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.exception.ApiHealthCheckNotReadyException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.services.HealthCheckService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.healthcheck.HealthCheckValidator;
import org.mule.runtime.api.healthcheck.ReadyStatus;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * Readiness of a deployed application is answered from the health-check validators in its registry.
 */
class AgentHealthCheckServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private HealthCheckService healthCheck;
  private StandInArtifact orders;

  @BeforeEach
  void start() throws Exception {
    // The apps/orders folder gives the container the "orders" application.
    Files.createDirectories(muleHome.resolve("apps/orders"));
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    healthCheck = ((MuleAgent) container.getPlugins().get(0)).getInjector().getInstance(HealthCheckService.class);
    // The cast reaches the registry, which each test fills with its own validators before asking.
    orders = (StandInArtifact) container.getDeploymentService().findApplication("orders");
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void readyWhenEveryValidatorIsReady() throws Exception {
    orders.getStandInRegistry().register("db", validator(true, null));

    // An empty Optional is the answer for a ready application.
    assertEquals(Optional.empty(), healthCheck.isReady("orders"));
  }

  @Test
  void notReadyCarriesTheValidatorsDescription() {
    orders.getStandInRegistry().register("db", validator(false, "database down"));

    ApiHealthCheckNotReadyException e = assertThrows(ApiHealthCheckNotReadyException.class, () -> healthCheck.isReady("orders"));
    // The not-ready validator's statusDescription becomes the exception's message.
    assertEquals("database down", e.getMessage());
  }

  @Test
  void unknownApplicationAndMissingApiValidatorAreRefused() {
    assertThrows(NoSuchApplicationException.class, () -> healthCheck.isReady("billing"));
    // No validator is registered in this test, so API 42 has none.
    assertThrows(ApiHealthCheckNotReadyException.class, () -> healthCheck.isReady("orders", 42L));
  }

  private static HealthCheckValidator validator(boolean ready, String description) {
    // HealthCheckValidator is written as a lambda with no parameters that returns a fixed
    // ReadyStatus.
    return () -> new ReadyStatus() {

      @Override
      public boolean isReady() {
        return ready;
      }

      @Override
      public Optional<String> statusDescription() {
        // ofNullable turns a null description, as the ready validator passes, into an empty
        // Optional.
        return Optional.ofNullable(description);
      }
    };
  }
}
