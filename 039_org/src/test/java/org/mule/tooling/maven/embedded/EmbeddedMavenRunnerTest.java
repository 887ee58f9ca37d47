package org.mule.tooling.maven.embedded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.DefaultMavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.SyncGetResultCallback;

/**
 * The embedded runner runs Maven's own command line inside this JVM on a thread of its own, its output going
 * to the given stream.
 */
class EmbeddedMavenRunnerTest {

  private final EmbeddedMavenRunnerFactory factory = new EmbeddedMavenRunnerFactory();

  @Test
  void runsMavenVersionInThisJvm(@TempDir Path muleBase) throws Exception {
    // the build otherwise takes the workspace's location, which needs the running platform
    System.setProperty("mule.base", muleBase.toString());
    try {
      MavenRunner runner = factory.create(new DefaultMavenRunnerConfiguration(false, null, ""), Optional.empty()).get();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      SyncGetResultCallback callback = new SyncGetResultCallback();
      runner.runBare(MavenCommandLine.fromString("mvn --version"), callback, out);

      assertEquals(0, callback.getResult());
      String output = out.toString();
      assertTrue(output.contains("Apache Maven 3.9.9"), output);
      assertFalse(output.contains("<unknown Maven home>"), output);
    } finally {
      System.clearProperty("mule.base");
    }
  }

  @Test
  void leavesAnExternalInstallationToTheOtherRunner() {
    assertFalse(factory.create(new DefaultMavenRunnerConfiguration(true, "/opt/maven", ""), Optional.empty()).isPresent());
  }
}
