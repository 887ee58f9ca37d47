/*
 * Starts a container on a temporary home, finds the agent among its plugins and deploys an empty
 * directory as a tooling application with no domain. It then registers a proxy MetadataService
 * under "_muleMetadataService" in that application's registry before calling the agent service,
 * and checks both the returned result and the calls the proxy recorded.
 */
package com.garletia.agent.services.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.services.AgentMetadataService;
import com.garletia.agent.services.ToolingService;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataService;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * The agent's metadata service resolves a tooling application deployed through the agent and asks
 * the application's metadata service (one that answers with what it was asked, here).
 */
class MuleAgentMetadataServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void metadataOfAToolingApplicationComesFromItsMetadataService() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    ToolingService tooling = agent.getInjector().getInstance(ToolingService.class);
    // Deploying by location with a null id lets the tooling service choose the id, which every
    // later call uses.
    String id = tooling.deployToolingApplication(Files.createDirectories(muleHome.resolve("sketch")).toFile(), null,
                                                 Optional.empty());
    // Records each call the application's metadata service receives, in order.
    List<String> asked = new ArrayList<>();
    MetadataService applicationMetadata = (MetadataService) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MetadataService.class}, (proxy, method, args) -> {
          // Each call is recorded as the method name and its first argument's string form, for
          // example "getMetadataKeys db-config".
          asked.add(method.getName() + " " + args[0]);
          // Methods returning MetadataResult answer a failure naming their argument. Other
          // methods, such as the void cache disposal, get null.
          return method.getReturnType() == MetadataResult.class ? MetadataResult.failure("no keys for " + args[0]) : null;
        });
    ((StandInArtifact) tooling.getDeployedApplication(id)).getStandInRegistry().register("_muleMetadataService",
                                                                                         applicationMetadata);
    AgentMetadataService metadata = agent.getInjector().getInstance(AgentMetadataService.class);

    MetadataResult<MetadataKeysContainer> keys =
        metadata.getMetadataKeysApplication(id, Location.builderFromStringRepresentation("db-config").build());
    metadata.disposeCacheApplication(id, "db-config");

    // The failure message arrives unchanged, so the agent returns the application's result as it
    // is.
    assertEquals(Optional.of("no keys for db-config"), keys.getFailure());
    // Exact list equality shows that each agent call reached the application once, in call order,
    // with no other calls.
    assertEquals(List.of("getMetadataKeys db-config", "disposeCache db-config"), asked);
    // An id that was never deployed is refused before any metadata service is asked.
    assertThrows(NoSuchApplicationException.class,
                 () -> metadata.getEntityKeys("unknown", Location.builderFromStringRepresentation("db-config").build()));
  }
}
