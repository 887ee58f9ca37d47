package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyMap;
import static com.garletia.agent.services.dataweave.DefaultDataWeaveExecutor.DW_TRANSFORMATION;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.tooling.dataweave.model.Event;
import com.garletia.agent.domain.tooling.dataweave.model.Message;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.domain.tooling.dataweave.model.TypedValue;
import com.garletia.agent.services.ToolingService;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * The tooling client against the project's agent in the runtime stand-in, at the agent's tooling API: tooling
 * applications are uploaded (as JSON with their content, and as their bytes, which arrive intact), a DataWeave script
 * runs on one, a connection test, its metadata keys and its values reach the application's services, and once disposed of
 * they are no longer there.
 */
class RestAgentToolingServiceAgentTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private RestAgentToolingService tooling;

  @BeforeEach
  void startRuntimeWithAgent() throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Files.writeString(Files.createDirectories(muleHome.resolve("conf")).resolve("mule-agent.yml"),
                      "transports:\n  rest.agent.transport:\n    host: 127.0.0.1\n    port: " + port + "\n");
    container = new MuleContainer(muleHome.toFile());
    container.start();
    tooling = new RestAgentToolingService();
    tooling.setToolingApiUrl(new URL("http://127.0.0.1:" + port + "/mule/tooling"), 5000, 10000, Optional.empty(),
                             Optional.empty(), null);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void deploysToolingApplicationsRunsDataWeaveOnOneAndDisposesOfThem() throws Exception {
    String orders = tooling.deployApplication("orders", application(), null, Map.of("tracking", "7"));
    byte[] jar = Files.readAllBytes(application().toPath());
    String invoices = tooling.deployApplication("invoices", new ByteArrayInputStream(jar), null, emptyMap());
    PreviewRequest preview = new PreviewRequest("payload", 0,
        new Event(emptyMap(), new Message(new TypedValue("{\"id\": 7}", "application/json"), null)));

    PreviewResponse response = tooling.runDataWeaveApplication(orders, preview);
    ToolingException connection = assertThrows(ToolingException.class,
                                               () -> tooling.testConnectionApplication(orders, "db-config", 5000));
    ToolingException keys = assertThrows(ToolingException.class,
                                         () -> tooling.getMetadataKeysApplication(orders, "db-config", 5000));
    ToolingException values = assertThrows(ToolingException.class,
                                           () -> tooling.getValuesApplication(orders, "flow/source", "tables"));
    ToolingService agentTooling = agentTooling();
    byte[] uploaded = Files.readAllBytes(((StandInArtifact) agentTooling.getDeployedApplication(invoices)).getLocation().toPath());
    tooling.disposeApplication(orders);
    tooling.disposeApplication(invoices);

    assertEquals(List.of("orders", "invoices"), List.of(orders, invoices));
    assertArrayEquals(jar, uploaded);
    // the script ran on the event sent (its payload bound), then the stand-in, which has no DataWeave engine,
    // refused to render the result
    assertFalse(response.isValid());
    assertEquals("The runtime stand-in evaluates only null and binding names, not: " + DW_TRANSFORMATION,
                 response.getErrorMessage());
    assertTrue(connection.getMessage().contains("The runtime stand-in opens no connections"), connection.getMessage());
    assertTrue(keys.getMessage().contains("The runtime stand-in runs no flows and resolves no metadata"), keys.getMessage());
    assertTrue(values.getMessage().contains("The runtime stand-in runs no flows and provides no values"), values.getMessage());
    for (long until = System.currentTimeMillis() + 5000; !agentTooling.listToolingApplications().isEmpty()
        && System.currentTimeMillis() < until;) {
      Thread.sleep(50);
    }
    assertThrows(ToolingException.class, () -> tooling.runDataWeaveApplication(orders, preview));
  }

  private ToolingService agentTooling() {
    return ((MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get())
        .getInjector().getInstance(ToolingService.class);
  }

  private java.io.File application() throws Exception {
    Path jar = muleHome.resolve("orders-1.0.0-mule-application.jar");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("mule-artifact.json"));
      out.write("{\"minMuleVersion\": \"4.6.0\"}".getBytes());
    }
    return jar.toFile();
  }
}
