/*
 * Starts a MuleContainer whose home holds the applications "orders" and "plain", and gives only
 * "orders" an extension manager with one extension model. The agent's extension service is then
 * checked against both applications.
 */
package com.garletia.agent.services.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.services.ExtensionService;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.core.api.extension.ExtensionManager;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * The agent's extension service gives the extension models of a deployed application, from the
 * application's extension manager, and their JSON.
 */
class MuleAgentExtensionServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private ExtensionService extensions;

  @BeforeEach
  void start() throws Exception {
    // The folders under apps give the applications "orders" and "plain", which findApplication
    // below and the tests look up.
    Files.createDirectories(muleHome.resolve("apps/orders"));
    Files.createDirectories(muleHome.resolve("apps/plain"));
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // the runtime's model of an extension the application uses (only its name, version and vendor asked)
    ExtensionModel http = (ExtensionModel) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ExtensionModel.class}, (proxy, method, args) -> {
          // The proxy answers by method name. hashCode and equals get real answers because a proxy
          // that returns null for a primitive return type throws NullPointerException.
          switch (method.getName()) {
            case "getName":
              return "HTTP";
            case "getVersion":
              return "1.9.0";
            case "getVendor":
              return "Example";
            case "hashCode":
              return 1;
            case "equals":
              return proxy == args[0];
            default:
              return null;
          }
        });
    // the extensions the application uses, as its extension manager holds them
    ((StandInArtifact) container.getDeploymentService().findApplication("orders")).getStandInRegistry()
        .register("_muleExtensionManager", new ExtensionManager() {

          @Override
          public Set<ExtensionModel> getExtensions() {
            return Collections.singleton(http);
          }

          @Override
          public Optional<ExtensionModel> getExtension(String extensionName) {
            // Names are matched exactly, so "Database" gives an empty Optional.
            return http.getName().equals(extensionName) ? Optional.of(http) : Optional.empty();
          }
        });
    // The agent is found by type among the plug-ins, not by position.
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    extensions = agent.getInjector().getInstance(ExtensionService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void givesTheApplicationsExtensionModelsAndTheirJson() {
    List<ExtensionModel> models = extensions.getExtensionModels("orders");

    // There is one model, since the manager's set holds only the HTTP proxy.
    assertEquals(1, models.size());
    assertTrue(extensions.getExtensionModel("orders", "HTTP").isPresent());
    assertFalse(extensions.getExtensionModel("orders", "Database").isPresent());
    // The JSON carries the version the proxy answers for getVersion.
    assertTrue(extensions.toJson(models).contains("\"version\":\"1.9.0\""));
  }

  @Test
  void anUnknownApplicationOrOneWithoutExtensionManagerFails() {
    // "missing" has no folder under apps, so no application is found.
    assertThrows(NoSuchApplicationException.class, () -> extensions.getExtensionModels("missing"));
    RuntimeException noManager = assertThrows(RuntimeException.class, () -> extensions.getExtensionModels("plain"));
    // The message names "plain", which is deployed but has no extension manager registered.
    assertEquals("Could not obtain extension manager for application 'plain'", noManager.getMessage());
  }
}
