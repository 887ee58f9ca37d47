/*
 * Starts a Mule container whose tooling agent listens on a free local port, and builds a
 * DefaultToolingRuntimeClient configured to reach that agent. Previews then run through the
 * DataWeave service of a tooling artifact made from a small application folder. Setup writes the
 * agent transport file and sets the token property before the container starts. Teardown stops the
 * container and clears the property, so each test gets a fresh runtime and the property does not
 * reach later tests. The cases are a JSON echo, Java output from a sample in the script language,
 * an expression that is refused, and a Java-typed payload that makes execute throw.
 */
package org.mule.tooling.client.internal.dataweave;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.module.artifact.api.classloader.MuleArtifactClassLoader;
import org.mule.runtime.standin.MuleContainer;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.internal.ApplicationCache;
import org.mule.tooling.client.internal.DefaultToolingRuntimeClient;
import org.mule.tooling.client.internal.DomainCache;
import org.mule.tooling.client.internal.MuleArtifactResourcesRegistry;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;
import org.mule.tooling.client.internal.dsl.DslSyntaxServiceCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.service.ServiceRegistry;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

/**
 * A preview of a tooling artifact's application runs on the runtime it is deployed to: the client deploys the
 * application through the agent of the runtime stand-in (with the agent's token) and sends the preview, the event's values in Base64, which
 * the agent decodes and binds. The stand-in evaluates the script's body after its header, writes it in the output format
 * the header names, and refuses an expression it does not know.
 */
class RemotePreviewTest {

  /**
   * Used both as the system property set before start and as the client's authorization token; the
   * test relies on the two being equal.
   */
  private static final String TOKEN = "tooling-token";

  /**
   * JUnit makes a new folder for each test; it holds the runtime home, the work folder and the
   * application.
   */
  @TempDir
  Path dir;

  private MuleContainer container;
  private DefaultToolingRuntimeClient client;

  @BeforeEach
  void startRuntimeWithAgent() throws Exception {
    int port;
    // Binding port 0 lets the OS choose a free port; try-with-resources closes the socket before
    // the container starts, which frees the port for the agent to use.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    Path muleHome = dir.resolve("runtime");
    Files.writeString(Files.createDirectories(muleHome.resolve("conf")).resolve("mule-agent.yml"),
                      "transports:\n  rest.agent.transport:\n    host: 127.0.0.1\n    port: " + port + "\n");
    // Cleared in stop(); the same TOKEN goes into the client's agent configuration below.
    System.setProperty("agent-token-authorization", TOKEN);
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // The tooling API URL uses the same host and port as the agent transport written above.
    AgentConfiguration agent = AgentConfiguration.builder()
        .withToolingApiUrl(new URL("http://127.0.0.1:" + port + "/mule/tooling")).withAuthorizationToken(TOKEN)
        .withDefaultConnectionTimeout(5000).withDefaultReadTimeout(10000).build();
    // A container class loader with no URLs, whose parent is the test's class loader, and a work
    // folder under the temp dir.
    MuleArtifactResourcesRegistry registry = new MuleArtifactResourcesRegistry(Optional.empty(),
        new MuleArtifactClassLoader("container", null, new URL[0], getClass().getClassLoader()), dir.resolve("work").toFile());
    // Only the agent configuration, the resources registry and the caches are real objects; Maven,
    // serializer, extension model provider and service registry are Mockito mocks with default
    // answers.
    client = new DefaultToolingRuntimeClient(mock(MavenClient.class), mock(Serializer.class), Optional.of(agent),
                                             mock(MuleRuntimeExtensionModelProvider.class), registry, new ApplicationCache(),
                                             new DomainCache(), Optional.empty(), Optional.empty(), Optional.empty(),
                                             new DslSyntaxServiceCache(), mock(ServiceRegistry.class));
  }

  @AfterEach
  void stop() {
    // Stops the runtime first, then removes the token property.
    container.stop();
    System.clearProperty("agent-token-authorization");
  }

  @Test
  void previewRunsOnTheRuntimeThroughTheAgent() throws Exception {
    // Builds the artifact from the folder's URL with an empty property map; its one DataWeave
    // service runs all four previews.
    DataWeaveService service = client.newToolingArtifact(application().toUri().toURL(), Map.of()).dataWeaveService();

    DataWeavePreviewResponse response = service.execute(DataWeavePreviewRequest.builder()
        .script("%dw 2.0\noutput application/json\n---\npayload").event(event("application/json", "{\"name\": \"ana\"}"))
        .build());
    // The sample is typed application/dw and the script asks for application/java output.
    DataWeavePreviewResponse java = service.execute(DataWeavePreviewRequest.builder()
        .script("%dw 2.0\noutput application/java\n---\npayload")
        .event(event("application/dw", "%dw 2.0\noutput application/json\n---\n{name: \"ana\"}")).build());
    // No %dw header, and a field selector; the expected error text names the only forms that are
    // evaluated.
    DataWeavePreviewResponse unknown = service.execute(DataWeavePreviewRequest.builder()
        .script("output application/json\n---\npayload.name").event(event("application/json", "{\"name\": \"ana\"}"))
        .build());

    assertTrue(response.isValid(), response::getErrorMessage);
    assertEquals("{\"name\":\"ana\"}", response.getResult());
    assertEquals("application/json", response.getMediaType());
    // a sample in the script language is read, and a Java result is rendered by the agent in that language
    assertEquals("{\n  name: \"ana\"\n}", java.getResult());
    assertFalse(unknown.isValid());
    assertEquals("The runtime stand-in evaluates only null and binding names, not: payload.name", unknown.getErrorMessage());
    // A payload typed application/java is refused before any response exists: execute throws
    // IllegalArgumentException instead of returning an invalid response.
    assertThrows(IllegalArgumentException.class, () -> service.execute(DataWeavePreviewRequest.builder()
        .script("payload").event(event("application/java", "ana")).build()));
  }

  /**
   * Writes the minimal application layout in an orders folder: a mule-artifact.json descriptor and
   * a pom with mule-application packaging.
   */
  private Path application() throws Exception {
    Path folder = Files.createDirectories(dir.resolve("orders"));
    Files.writeString(folder.resolve("mule-artifact.json"), "{\"name\": \"orders\", \"minMuleVersion\": \"4.4.0\"}");
    Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId>"
        + "<artifactId>orders</artifactId><version>1.0.0</version><packaging>mule-application</packaging></project>");
    return folder;
  }

  /**
   * Builds an event whose payload has Java type String, the given media type and the text's UTF-8
   * bytes as content, with no variables set.
   */
  private static EventModel event(String mediaType, String payload) {
    return EventModel.builder().withMessage(MessageModel.builder().withPayload(TypedValueModel.builder()
        .withDataType(DataTypeModel.builder().withType("java.lang.String").withMediaType(mediaType).build())
        .withContent(payload.getBytes(UTF_8)).build()).build()).build();
  }
}
