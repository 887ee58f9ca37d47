/*
 * End-to-end tests that each build a bootstrap from a libs folder, Mule and tooling version 4.6.0,
 * a working folder and a local Maven repository, all placed under the JUnit temp dir, then get a
 * client through the builder factory. libsOfThisPart builds that libs folder from the test class
 * path: jars are copied as they are, and class directories other than test-classes are packed by
 * jar. The tests cover building and disposing a client, loading a plug-in's extension model,
 * making a tooling artifact from an application folder, and DataSense resolution. Three tests
 * dispose the bootstrap in a finally block; the first disposes it inline so it can check the
 * effects.
 */
package org.mule.tooling.client.internal.bootstrap;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static java.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.artifact.ast.ComponentAst;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.configuration.agent.AgentConfiguration;
import org.mule.tooling.client.api.datasense.ComponentResolutionScope;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.exception.ToolingArtifactNotFoundException;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrapFactory;
import org.mule.tooling.client.internal.DemoPlugin;

/**
 * The bootstrap loads this part's client factory from a libs folder (this part and what it runs on) in its own class
 * loader, and builds a client through its wrappers, the values crossing in Kryo form.
 */
class BootstrapBuildsToolingClientTest {

  /**
   * A fresh temp directory per test method, holding libs, work, repo and any application folders.
   */
  @TempDir
  Path dir;

  @Test
  void buildsTheClientOfThisPartThroughTheBootstrap() throws Exception {
    // Kept as a File so the test can check afterwards that dispose removed it.
    File workingFolder = dir.resolve("work").toFile();
    ToolingRuntimeClientBootstrapConfiguration configuration = ToolingRuntimeClientBootstrapConfiguration.builder()
        .muleVersion("4.6.0").toolingVersion("4.6.0").toolingLibsFolder(libsOfThisPart()).workingFolder(workingFolder)
        .mavenConfiguration(MavenConfiguration.newMavenConfigurationBuilder()
            .localMavenRepositoryLocation(dir.resolve("repo").toFile()).build())
        .build();
    ToolingRuntimeClientBootstrap bootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(configuration);

    // The agent URL is only configured here; this test makes no call that would reach it.
    ToolingRuntimeClient.Builder builder = bootstrap.getToolingRuntimeClientBuilderFactory().create();
    builder.withRemoteAgentConfiguration(AgentConfiguration.builder().withToolingApiUrl(new URL("http://localhost:1/mule/tooling"))
        .withMuleVersion("4.6.0").build());
    // The feature is checked for being enabled before get(), and perform then sets the target
    // runtime version to 4.6.0.
    Feature<Action<String>> targetRuntimeVersion = builder.withTargetRuntimeVersion();
    assertTrue(targetRuntimeVersion.isEnabled());
    targetRuntimeVersion.get().perform("4.6.0");
    ToolingRuntimeClient client = builder.build();

    // The client's string form shows the class loader description with both versions; the second
    // argument prints the actual string if the check fails.
    assertTrue(client.toString().contains("ToolingClassLoader[muleVersion=4.6.0, toolingVersion=4.6.0"), client.toString());
    bootstrap.dispose();
    // After dispose the working folder is gone and the builder factory can no longer be obtained,
    // which raises IllegalStateException.
    assertFalse(workingFolder.exists());
    assertThrows(IllegalStateException.class, bootstrap::getToolingRuntimeClientBuilderFactory);
  }

  @Test
  void loadsTheExtensionModelOfAPlugInThroughTheBootstrap() throws Exception {
    Path repository = dir.resolve("repo");
    // The plug-in is installed into the repository that becomes the local Maven repository below,
    // so loadExtensionModel can resolve DemoPlugin.COORDINATES.
    DemoPlugin.install(repository, DemoPlugin.javaLoader());
    ToolingRuntimeClientBootstrapConfiguration configuration = ToolingRuntimeClientBootstrapConfiguration.builder()
        .muleVersion("4.6.0").toolingVersion("4.6.0").toolingLibsFolder(libsOfThisPart())
        .workingFolder(dir.resolve("work").toFile())
        .mavenConfiguration(MavenConfiguration.newMavenConfigurationBuilder()
            .localMavenRepositoryLocation(repository.toFile()).build())
        .build();
    ToolingRuntimeClientBootstrap bootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(configuration);
    try {
      // No agent configuration is given here; building the client still succeeds.
      ToolingRuntimeClient client = bootstrap.getToolingRuntimeClientBuilderFactory().create().build();

      ExtensionModel demo = client.extensionModelService().loadExtensionModel(DemoPlugin.COORDINATES).get();

      assertEquals("Demo", demo.getName());
      assertEquals("Example", demo.getVendor());
      assertEquals("4.3.0", demo.getMinMuleVersion());
      assertEquals("demo", demo.getXmlDslModel().getPrefix());
      assertEquals("mule-demo.xsd", demo.getXmlDslModel().getXsdFileName());
      // The first operation must be "greet", with parameters in declared order: "name" is required
      // and "greeting" defaults to "Hello".
      OperationModel greet = demo.getOperationModels().get(0);
      assertEquals("greet", greet.getName());
      List<ParameterModel> parameters = greet.getParameterGroupModels().get(0).getParameterModels();
      assertEquals(asList("name", "greeting"), parameters.stream().map(ParameterModel::getName).collect(toList()));
      assertTrue(parameters.get(0).isRequired());
      assertEquals("Hello", parameters.get(1).getDefaultValue());
    } finally {
      bootstrap.dispose();
    }
  }

  @Test
  void makesTheToolingArtifactOfAnApplicationThroughTheBootstrap() throws Exception {
    // The application folder holds a descriptor naming hello.xml as its config, a pom depending on
    // the demo-connector mule-plugin, and the config using demo:greet inside flow "hello".
    Path app = Files.createDirectories(dir.resolve("hello-app"));
    Files.writeString(app.resolve("mule-artifact.json"),
                      "{\"name\": \"hello-app\", \"minMuleVersion\": \"4.4.0\", \"configs\": [\"hello.xml\"]}");
    Files.writeString(app.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId>"
        + "<artifactId>hello-app</artifactId><version>1.0.0</version><packaging>mule-application</packaging><dependencies>"
        + "<dependency><groupId>org.example.test</groupId><artifactId>demo-connector</artifactId><version>1.0.0</version>"
        + "<classifier>mule-plugin</classifier></dependency></dependencies></project>");
    Files.writeString(app.resolve("hello.xml"), "<mule xmlns=\"http://www.garletia.org/schema/mule/core\" "
        + "xmlns:demo=\"http://www.garletia.org/schema/mule/demo\">"
        + "<flow name=\"hello\"><demo:greet name=\"World\"/></flow></mule>");
    // The plug-in goes into a repository folder inside the application, not into the configured
    // local repository at dir/repo.
    DemoPlugin.install(app.resolve("repository"), DemoPlugin.javaLoader());
    ToolingRuntimeClientBootstrapConfiguration configuration = ToolingRuntimeClientBootstrapConfiguration.builder()
        .muleVersion("4.6.0").toolingVersion("4.6.0").toolingLibsFolder(libsOfThisPart())
        .workingFolder(dir.resolve("work").toFile())
        .mavenConfiguration(MavenConfiguration.newMavenConfigurationBuilder()
            .localMavenRepositoryLocation(dir.resolve("repo").toFile()).build())
        .build();
    ToolingRuntimeClientBootstrap bootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(configuration);
    try {
      ToolingRuntimeClient client = bootstrap.getToolingRuntimeClientBuilderFactory().create().build();

      // Passes the deployment property env=dev in a modifiable HashMap.
      ToolingArtifact artifact = client.newToolingArtifact(app.toUri().toURL(), new HashMap<>(singletonMap("env", "dev")));
      ArtifactAst ast = artifact.getArtifactAst();

      // The names are sorted before comparing, and "Demo" sorts before "mule" because upper-case
      // letters come first.
      assertEquals(asList("Demo", "mule"), ast.getDependencies().stream().map(ExtensionModel::getName).sorted().collect(toList()));
      ComponentAst flow = ast.getTopLevelComponents().get(0);
      assertEquals(Optional.of("hello"), flow.getComponentId());
      ComponentAst greet = flow.getDirectChildren().get(0);
      assertEquals("Demo", greet.getExtensionModel().getName());
      // The location path is the flow name, then "processors", then the child's index, giving
      // "hello/processors/0".
      assertEquals("hello/processors/0", greet.getLocation().getLocation());
      // While the artifact is live, fetching by its id returns an artifact with the same id.
      assertEquals(artifact.getId(), client.fetchToolingArtifact(artifact.getId()).getId());

      artifact.dispose();
      // Once disposed, the artifact can no longer be fetched by id.
      assertThrows(ToolingArtifactNotFoundException.class, () -> client.fetchToolingArtifact(artifact.getId()));
      assertTrue(Files.isRegularFile(app.resolve("hello.xml")), "an application given as a folder is kept");
    } finally {
      bootstrap.dispose();
    }
  }

  @Test
  void resolvesTheDataSenseOfAnApplicationAndDropsAComponentsMetadataThroughTheBootstrap() throws Exception {
    // The application uses only core components, set-payload and logger, so its pom declares no
    // dependencies.
    Path app = Files.createDirectories(dir.resolve("payload-app"));
    Files.writeString(app.resolve("mule-artifact.json"),
                      "{\"name\": \"payload-app\", \"minMuleVersion\": \"4.4.0\", \"configs\": [\"payload.xml\"]}");
    Files.writeString(app.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId>"
        + "<artifactId>payload-app</artifactId><version>1.0.0</version><packaging>mule-application</packaging></project>");
    Files.writeString(app.resolve("payload.xml"), "<mule xmlns=\"http://www.garletia.org/schema/mule/core\">"
        + "<flow name=\"hello\"><set-payload value=\"hi\"/><logger message=\"#[payload]\"/></flow></mule>");
    ToolingRuntimeClientBootstrap bootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(
        ToolingRuntimeClientBootstrapConfiguration.builder().muleVersion("4.6.0").toolingVersion("4.6.0")
            .toolingLibsFolder(libsOfThisPart()).workingFolder(dir.resolve("work").toFile())
            .mavenConfiguration(MavenConfiguration.newMavenConfigurationBuilder()
                .localMavenRepositoryLocation(dir.resolve("repo").toFile()).build())
            .build());
    try {
      ToolingArtifact artifact = bootstrap.getToolingRuntimeClientBuilderFactory().create().build()
          .newToolingArtifact(app.toUri().toURL(), new HashMap<>());
      DataSenseRequest request = new DataSenseRequest();
      // The scope covers the whole flow "hello", so both processors get component info.
      request.setDataSenseResolutionScope(new ComponentResolutionScope(Location.builderFromStringRepresentation("hello").build()));

      DataSenseInfo info = artifact.dataSenseService().resolveDataSense(request).get();

      // For each processor, the entry whose key string equals its path is found. Its output is
      // read as a Mule event type, and the payload must be a StringType.
      for (String processor : asList("hello/processors/0", "hello/processors/1")) {
        MetadataType output = info.getComponentInfoByComponentPath().get().entrySet().stream()
            .filter(entry -> entry.getKey().toString().equals(processor)).findFirst().get().getValue().getOutput().get();
        assertTrue(MuleEventMetadataType.builder((ObjectType) output).build().getMessageType().getPayloadType().get()
            instanceof StringType, processor);
      }
      // Narrows the scope to processor 0, with the second constructor argument false.
      request.setDataSenseResolutionScope(new ComponentResolutionScope(Location.builderFromStringRepresentation("hello/processors/0")
          .build(), false));
      assertTrue(artifact.dataSenseService().resolveComponentDataSense(request).isPresent());
      // performed there: dropping what the runtime keeps asks for the runtime, which this client has none of
      Exception noRuntime = assertThrows(IllegalStateException.class, () -> artifact.metadataService().disposeMetadataCache()
          .get().perform(Location.builderFromStringRepresentation("hello/processors/0").build()));
      // getRootCause unwraps any nesting, so the message compared is that of the innermost
      // exception.
      assertEquals("No remote agent configuration was given to the tooling runtime client",
                   Throwables.getRootCause(noRuntime).getMessage());
    } finally {
      bootstrap.dispose();
    }
  }

  /** The jars this part runs with, its own classes and those of the parts it uses packed as jars. */
  private File libsOfThisPart() throws IOException {
    Path libs = Files.createDirectories(dir.resolve("libs"));
    // The surefire class path is preferred, with java.class.path as the fallback when it is not
    // set.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // The index prefix keeps file names unique and in class-path order, for example "0-x.jar" and
    // then "1-classes.jar".
    int index = 0;
    for (String entry : classPath.split(File.pathSeparator)) {
      Path path = Paths.get(entry);
      if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
        Files.copy(path, libs.resolve(index++ + "-" + path.getFileName()));
      } else if (Files.isDirectory(path) && !entry.contains("test-classes")) {
        jar(path, libs.resolve(index++ + "-classes.jar"));
      }
    }
    return libs.toFile();
  }

  /**
   * Writes every regular file under the directory into a new jar, naming each entry by its
   * relative path.
   */
  private static void jar(Path classes, Path jarFile) throws IOException {
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile.toFile()));
        Stream<Path> files = Files.walk(classes)) {
      // The cast lets the stream's iterator drive a for-each loop, so the IOException from writing
      // can propagate.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names use '/' whatever the platform separator, as jar entries require.
        jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
        // Each file is read whole into memory before it is written.
        jar.write(Files.readAllBytes(file));
        jar.closeEntry();
      }
    }
  }
}
