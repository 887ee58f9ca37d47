/*
 * Before each test, a MuleContainer starts on a temp home holding apps/orders, with the agent's
 * configuration folder inside it, and the agent is found among its plugins. One test takes the
 * ToolingService through creating a domain and an application from a scratch folder, reuse by id,
 * the domain link, deployment properties, listing and disposal. The other puts a connectivity
 * testing lambda in the orders application's registry and checks that the agent's connectivity
 * service returns its results.
 */
package com.garletia.agent.services.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.services.ConnectivityTestingService;
import com.garletia.agent.services.ToolingService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * Through the agent, tooling domains and applications are created by the runtime, kept under their
 * ids (an application with its domain) and disposed; the connection of a deployed application's
 * global element is tested with the application's connectivity service.
 */
class MuleAgentToolingServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private MuleAgent agent;

  @BeforeEach
  void start() throws Exception {
    // Created before the container starts; the second test finds orders without deploying it.
    Files.createDirectories(muleHome.resolve("apps/orders"));
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void toolingArtifactsAreCreatedKeptAndDisposed() throws Exception {
    ToolingService tooling = agent.getInjector().getInstance(ToolingService.class);
    File folder = Files.createDirectories(muleHome.resolve("sketch")).toFile();

    // The returned id is the key the application below is attached to and the one its domain is
    // looked up by.
    String domainId = tooling.deployToolingDomain(folder, Optional.empty());
    // The env=dev property is read back later from the application's descriptor.
    tooling.deployToolingApplication("app-1", folder, domainId, Optional.of(Collections.singletonMap("env", "dev")));
    Application application = tooling.getDeployedApplication("app-1");
    // the same id gives the application already created
    tooling.deployToolingApplication("app-1", folder, domainId, Optional.empty());

    assertSame(application, tooling.getDeployedApplication("app-1"));
    assertSame(tooling.getDeployedDomain(domainId), application.getDomain());
    // Still dev after the second deploy with empty properties, since the kept instance was not
    // rebuilt.
    assertEquals("dev", application.getDescriptor().getDeploymentProperties().get().getProperty("env"));
    assertEquals(Collections.singletonList("app-1"), tooling.listToolingApplications());

    tooling.disposeToolingApplication("app-1");
    // The disposed id is no longer known, so lookup throws instead of returning null.
    assertThrows(NoSuchApplicationException.class, () -> tooling.getDeployedApplication("app-1"));
    // Disposing the application leaves the domain listed.
    assertFalse(tooling.listToolingDomains().isEmpty());
  }

  @Test
  void testsTheConnectionOfADeployedApplicationsGlobalElement() {
    Application orders = container.getDeploymentService().findApplication("orders");
    ((StandInArtifact) orders).getStandInRegistry().register("_muleConnectivityTestingService",
        (org.mule.runtime.api.connectivity.ConnectivityTestingService) location -> "db-config".equals(location.toString())
            ? ConnectionValidationResult.success()
            : ConnectionValidationResult.failure("No global element " + location, new IllegalArgumentException()));
    // Cast to the implementation to use its overload that takes a deployed Application and a
    // global name, which the interface doesn't declare.
    MuleAgentConnectivityTestingService connectivity =
        (MuleAgentConnectivityTestingService) agent.getInjector().getInstance(ConnectivityTestingService.class);

    // The lambda registered above succeeds only for db-config and otherwise fails with a message
    // naming the location, so these two results show the global name arrives unchanged.
    assertTrue(connectivity.testConnection(orders, "db-config").isValid());
    assertEquals("No global element http-config", connectivity.testConnection(orders, "http-config").getMessage());
  }
}
