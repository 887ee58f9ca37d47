/*
 * Setup runs in this order: pick a free port, write the agent configuration under conf, start the
 * container, then put the static and construction mocks in place. The client only builds its HTTP
 * client, its preference and its event calls through those mocks, so they are opened before
 * getInstance runs and closed after each test.
 */
package org.mule.tooling.runtime.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.client.ClientBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.mule.runtime.standin.MuleContainer;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.runtime.controller.MuleAgentConfigurer;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

/**
 * The studio's agent client against the project's agent in the runtime stand-in, configured through the file that the
 * studio writes: an application is deployed into the runtime's apps folder, listed as started, and undeployed. Only
 * what the running workbench would hand the client (its HTTP client, the agent port preference, the event bus) is
 * given here.
 */
class MuleAgentServiceClientTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private MockedStatic<EclipseContextHelper> context;
  private MockedStatic<RuntimeUtils> events;
  private MockedConstruction<MuleStudioPreference> preference;

  @BeforeEach
  void startRuntimeWithAgent() throws Exception {
    int port;
    // Port 0 lets the operating system choose a free port; the socket is closed at once so the
    // agent can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Path agentFile = Files.createDirectories(muleHome.resolve("conf")).resolve("mule-agent.yml");
    // The configurer is handed an existing, empty mule-agent.yml to fill.
    Files.writeString(agentFile, "");
    new MuleAgentConfigurer().initializeAgentConfig(agentFile, port, "studio-test-lock", "mule-test-lock");
    container = new MuleContainer(muleHome.toFile());
    container.start();

    ConnectionManager connections = mock(ConnectionManager.class);
    // Each call gets a new JAX-RS client rather than a shared one.
    when(connections.createJerseyClientForUri(any(URI.class))).thenAnswer(invocation -> ClientBuilder.newClient());
    context = mockStatic(EclipseContextHelper.class);
    context.when(() -> EclipseContextHelper.getFromStudioContext(ConnectionManager.class)).thenReturn(connections);
    // Unstubbed, every RuntimeUtils static call returns Mockito's defaults, so event calls reach
    // no workbench.
    events = mockStatic(RuntimeUtils.class);
    int agentPort = port;
    // Every MuleStudioPreference built while this is open is a mock whose getAgentPort returns the
    // agent's port.
    preference = mockConstruction(MuleStudioPreference.class, (pref, construction) -> when(pref.getAgentPort()).thenReturn(agentPort));
  }

  @AfterEach
  void stop() {
    // Mockito static mocks are bound to the thread and must be closed, or opening them again in
    // the next test fails.
    preference.close();
    events.close();
    context.close();
    container.stop();
  }

  @Test
  void deploysListsAndUndeploysAnApplicationThroughTheAgent() throws Exception {
    MuleAgentServiceClient client = MuleAgentServiceClient.getInstance();

    // The jar's file name differs from "orders-app", and the test expects the agent to store it
    // under the given name as apps/orders-app.jar.
    assertTrue(client.deploy("orders-app", application().toFile()));

    assertTrue(Files.isRegularFile(muleHome.resolve("apps/orders-app.jar")));
    // An application deployed without a domain is expected to be listed with a null domain.
    assertEquals(List.of(new ApplicationInfo("orders-app", null, ApplicationState.STARTED)), client.listApplications());
    assertTrue(client.isAppRunning("orders-app"));

    assertTrue(client.undeploy("orders-app"));
    assertTrue(client.listApplications().isEmpty());
    // Undeploying an application that is already gone is expected to return false.
    assertFalse(client.undeploy("orders-app"));
  }

  /**
   * Builds the smallest application jar the test needs, holding only a mule-artifact.json.
   */
  private Path application() throws IOException {
    Path zip = muleHome.resolve("orders-app-1.0.0-mule-application.jar");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("mule-artifact.json"));
      out.write("{\"minMuleVersion\": \"4.6.0\"}".getBytes());
    }
    return zip;
  }
}
