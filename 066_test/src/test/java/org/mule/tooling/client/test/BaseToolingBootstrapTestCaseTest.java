/*
 * Checks the base bootstrap test case by running a JUnit 4 subclass through JUnitCore. A local
 * repository holding tooling version 4.4.0-1 is built once in a class-wide temporary directory.
 * The subclass's @RuntimeMavenConfiguration method hands that repository to the runner, and every
 * test first checks that a default client exists. The tests then drive doWithToolingArtifact with
 * RecordingClient, which appends a line to a shared events list each time an artifact is created
 * or disposed; the consumers append their own use lines. Each test compares that list in order.
 */
package org.mule.tooling.client.test;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.extension.ExtensionModelService;
import org.mule.tooling.client.test.junit4.annotations.BootstrapVersions;
import org.mule.tooling.client.test.junit4.annotations.Log4JConfiguration;
import org.mule.tooling.client.test.junit4.annotations.RuntimeMavenConfiguration;
import org.mule.tooling.client.test.utils.CheckedConsumer;

/**
 * Runs a subclass of the base test case with its runner: the default client is built through the bootstrap, and the
 * artifact helpers are used with a client that records what it is asked.
 */
class BaseToolingBootstrapTestCaseTest {

  @TempDir
  static Path dir;

  static File repository;

  @BeforeAll
  static void makeRepository() throws Exception {
    // Stored statically so the JUnit 4 subclass's static configuration method can reach it.
    repository = LocalToolingRepository.create(dir, "4.4.0-1");
  }

  @Test
  void artifactHelpersDisposeWhatTheyCreate() {
    Result result = JUnitCore.runClasses(ArtifactUse.class);

    org.junit.jupiter.api.Assertions.assertEquals(Collections.emptyList(), result.getFailures());
    // All three tests of ArtifactUse must run without failure.
    org.junit.jupiter.api.Assertions.assertEquals(3, result.getRunCount());
  }

  public static class ArtifactUse extends BaseToolingBootstrapTestCase {

    /**
     * JUnit 4 makes a new instance per test method, so each test gets a fresh list and client, and
     * numbering restarts at artifact-1.
     */
    private final List<String> events = new ArrayList<>();
    private final RecordingClient client = new RecordingClient(events);

    @BootstrapVersions
    static List<BootstrapVersionConfiguration> versions() {
      // Pairs tooling 4.4.0-1, which the repository holds, with runtime 4.4.0.
      return asList(new BootstrapVersionConfiguration("4.4.0-1", "4.4.0"));
    }

    @RuntimeMavenConfiguration
    static MavenConfiguration mavenConfiguration() {
      return LocalToolingRepository.configuration(repository);
    }

    @Log4JConfiguration
    static URI noLog4JConfiguration() {
      // Returns null, so no Log4J configuration URI is supplied.
      return null;
    }

    @Before
    public void defaultClientIsBuilt() {
      // Runs before each test, so every test also checks that the runner's bootstrap produced a
      // default client.
      assertNotNull(getDefaultToolingRuntimeClient());
    }

    @org.junit.Test
    public void anArtifactIsDisposedWhenTheConsumerFails() {
      try {
        // A checked exception is thrown after the use is recorded, to show that disposal still
        // follows.
        CheckedConsumer<ToolingArtifact> failing = artifact -> {
          events.add("use " + artifact.getId());
          throw new IOException("boom");
        };
        doWithToolingArtifact(client, "apps/one", failing);
        fail("the consumer's failure must reach the caller");
      } catch (RuntimeException e) {
        // The IOException reaches the caller as the cause of an unchecked exception.
        assertTrue(e.getCause() instanceof IOException);
      }
      // The expected URL is apps/one resolved against the location this class was loaded from, as
      // a file URI; an empty map prints as {}.
      String location = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "apps/one")
          .toURI().toString();
      // Order matters: creation, then the consumer's use, then disposal.
      assertEquals(asList("new artifact-1 from " + location + " {}", "use artifact-1", "dispose artifact-1"), events);
    }

    @org.junit.Test
    public void aChildIsMadeWithItsParentsIdAndTheParentIsKept() {
      // The parent is made directly on the client, so it becomes artifact-1, and the helper never
      // disposes it.
      ToolingArtifact parent = client.newToolingArtifact(getUrl("domain"), Collections.emptyMap());
      CheckedConsumer<ToolingArtifact> use = artifact -> events.add("use " + artifact.getId());
      doWithToolingArtifact(client, "apps/child", parent, singletonMap("env", "dev"), use);
      // The child's line names the parent's id, its map prints as {env=dev}, and only the child is
      // disposed.
      assertEquals(asList("new artifact-1 from " + getUrl("domain") + " {}",
                          "new artifact-2 from " + getUrl("apps/child") + " {env=dev} parent artifact-1",
                          "use artifact-2", "dispose artifact-2"),
                   events);
    }

    @org.junit.Test
    public void aFunctionsResultIsReturnedAfterTheArtifactIsDisposed() {
      // The function returns the artifact's id, which the helper hands back to the caller.
      String id = doWithToolingArtifact(client, "apps/one", (ToolingArtifact artifact) -> artifact.getId());
      assertEquals("artifact-1", id);
      // The last event is the disposal, so disposal finished before the value came back.
      assertEquals("dispose artifact-1", events.get(events.size() - 1));
    }
  }

  /** A client that makes artifacts which record their disposal. */
  static class RecordingClient implements ToolingRuntimeClient {

    /**
     * The same list the test instance asserts on.
     */
    private final List<String> events;
    /**
     * Count of artifacts made so far; ids are numbered from 1.
     */
    private int created;

    RecordingClient(List<String> events) {
      this.events = events;
    }

    @Override
    public ToolingArtifact newToolingArtifact(URL url, Map<String, String> properties) {
      // The event uses created + 1, the number newArtifact is about to assign, because the counter
      // is only incremented after the event is recorded.
      return newArtifact("new artifact-" + (created + 1) + " from " + url + " " + properties);
    }

    @Override
    public ToolingArtifact newToolingArtifact(URL url, Map<String, String> properties, String parentId) {
      return newArtifact("new artifact-" + (created + 1) + " from " + url + " " + properties + " parent " + parentId);
    }

    /**
     * Records the event first, then increments created and fixes the id, so the first artifact is
     * artifact-1. The returned artifact's dispose appends "dispose" and its id to the same list.
     */
    private ToolingArtifact newArtifact(String event) {
      events.add(event);
      String id = "artifact-" + ++created;
      return new ToolingArtifact() {

        @Override
        public String getId() {
          return id;
        }

        @Override
        public void dispose() {
          events.add("dispose " + id);
        }
      };
    }

    @Override
    public ExtensionModelService extensionModelService() {
      // Not needed by these tests; any call throws.
      throw new UnsupportedOperationException();
    }

    @Override
    public ArtifactSerializationService artifactSerializationService() {
      throw new UnsupportedOperationException();
    }
  }
}
