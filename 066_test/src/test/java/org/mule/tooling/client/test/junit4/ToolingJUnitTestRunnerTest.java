/*
 * Runs small JUnit 4 classes through JUnitCore with the tooling runner, backed by a repository
 * holding tooling versions 4.4.0-1 and 4.6.0-2. TwoVersions declares both versions and records
 * into a static list what its injected static fields hold, both at class setup and during its
 * test. That record shows the class runs once per version with that version's values. Three
 * further classes each declare their configuration in a way the runner rejects. Each must fail
 * with the expected text somewhere in its exception's cause chain.
 */
package org.mule.tooling.client.test.junit4;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;
import org.mule.tooling.client.test.BootstrapVersionConfiguration;
import org.mule.tooling.client.test.LocalToolingRepository;
import org.mule.tooling.client.test.junit4.annotations.AgentPort;
import org.mule.tooling.client.test.junit4.annotations.BootstrapVersions;
import org.mule.tooling.client.test.junit4.annotations.MuleVersion;
import org.mule.tooling.client.test.junit4.annotations.RuntimeMavenConfiguration;
import org.mule.tooling.client.test.junit4.annotations.ToolingRuntimeBootstrap;

/**
 * Runs small JUnit 4 classes with the runner: the tooling clients it bootstraps come from a local repository that holds a
 * minimal client made by the test.
 */
class ToolingJUnitTestRunnerTest {

  @TempDir
  static Path dir;

  static File repository;

  @BeforeAll
  static void makeRepository() throws Exception {
    // Created once, holding jars for both versions TwoVersions asks for.
    repository = LocalToolingRepository.create(dir, "4.4.0-1", "4.6.0-2");
  }

  @Test
  void runsTheClassOncePerVersionWithItsBootstrapInjected() {
    // SEEN is static, so it is cleared in case the class already ran in this JVM.
    TwoVersions.SEEN.clear();

    Result result = JUnitCore.runClasses(TwoVersions.class);

    assertEquals(Collections.emptyList(), result.getFailures());
    // One test method, run once for each of the two versions.
    assertEquals(2, result.getRunCount());
    // Class setup runs again before each version's test, and the injected Mule version and tooling
    // version change with it. The port stays at the 8099 that port() supplies.
    assertEquals(asList("before class: 4.4.0", "4.4.0 with tooling 4.4.0-1, agent port 8099",
                        "before class: 4.6.0", "4.6.0 with tooling 4.6.0-2, agent port 8099"),
                 TwoVersions.SEEN);
    // each version's bootstrap is disposed once its tests have run
    assertThrows(IllegalStateException.class, TwoVersions.bootstrap::getToolingRuntimeClientBuilderFactory);
  }

  @Test
  void failsClassesThatDeclareTheirConfigurationWrongly() {
    // An empty version list, a version method that is not static, and a missing Maven
    // configuration method are each rejected.
    assertInitializationFails(NoVersions.class, "can't return an empty list");
    assertInitializationFails(InstanceVersions.class, "should be static");
    assertInitializationFails(NoMavenConfiguration.class, "Missing method annotated with: " + RuntimeMavenConfiguration.class.getName());
  }

  private static void assertInitializationFails(Class<?> testClass, String message) {
    Result result = JUnitCore.runClasses(testClass);
    assertEquals(1, result.getFailureCount());
    Throwable failure = result.getFailures().get(0).getException();
    StringBuilder messages = new StringBuilder();
    // Walks the whole cause chain, since the expected text may sit on a wrapped cause rather than
    // on the top exception.
    for (Throwable t = failure; t != null; t = t.getCause()) {
      messages.append(t).append('\n');
    }
    assertTrue(messages.toString().contains(message), messages.toString());
  }


  @RunWith(ToolingJUnitTestRunner.class)
  public static class TwoVersions {

    /**
     * Static so the outer test can read what each run recorded after JUnitCore returns.
     */
    static final List<String> SEEN = new ArrayList<>();

    /**
     * Already set when beforeClass runs, as the first expected entry shows.
     */
    @MuleVersion
    static String muleVersion;
    @AgentPort
    static Integer agentPort;
    @ToolingRuntimeBootstrap
    static ToolingRuntimeClientBootstrap bootstrap;

    @BootstrapVersions
    static List<BootstrapVersionConfiguration> versions() {
      return asList(new BootstrapVersionConfiguration("4.4.0-1", "4.4.0"), new BootstrapVersionConfiguration("4.6.0-2", "4.6.0"));
    }

    @RuntimeMavenConfiguration
    static MavenConfiguration mavenConfiguration() {
      return LocalToolingRepository.configuration(repository);
    }

    /**
     * Supplies the value 8099 that the agentPort field is expected to hold.
     */
    @AgentPort
    static Integer port() {
      return 8099;
    }

    @BeforeClass
    public static void beforeClass() {
      SEEN.add("before class: " + muleVersion);
    }

    @org.junit.Test
    public void seesTheVersionItRunsFor() {
      SEEN.add(muleVersion + " with tooling " + bootstrap.getToolingVersion() + ", agent port " + agentPort);
    }
  }

  @RunWith(ToolingJUnitTestRunner.class)
  public static class NoVersions {

    @BootstrapVersions
    static List<BootstrapVersionConfiguration> versions() {
      return Collections.emptyList();
    }

    @org.junit.Test
    public void test() {}
  }

  @RunWith(ToolingJUnitTestRunner.class)
  public static class InstanceVersions {

    @BootstrapVersions
    List<BootstrapVersionConfiguration> versions() {
      return asList(new BootstrapVersionConfiguration("4.4.0-1", "4.4.0"));
    }

    @org.junit.Test
    public void test() {}
  }

  @RunWith(ToolingJUnitTestRunner.class)
  public static class NoMavenConfiguration {

    @BootstrapVersions
    static List<BootstrapVersionConfiguration> versions() {
      return asList(new BootstrapVersionConfiguration("4.4.0-1", "4.4.0"));
    }

    @org.junit.Test
    public void test() {}
  }
}
