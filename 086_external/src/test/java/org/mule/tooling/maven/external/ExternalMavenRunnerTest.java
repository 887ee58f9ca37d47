/*
 * Tests how the external runner factory decides whether to build a runner, and that the runner it
 * builds runs a real child process. One test writes a small shell script into a temporary Maven
 * home; the script echoes its arguments and MAVEN_OPTS and then exits with 3. The test runs that
 * script through the created runner, checks that the exit code reaches the callback, and checks
 * that the echoed text reaches the output stream. The other test covers the cases where the
 * factory returns nothing or throws.
 */
package org.mule.tooling.maven.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.DefaultMavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.SyncGetResultCallback;

/**
 * The external runner starts the configured installation's bin/mvn as a child process with the command's
 * arguments and MAVEN_OPTS, and reports its exit code.
 */
class ExternalMavenRunnerTest {

  private final ExternalMavenRunnerFactory factory = new ExternalMavenRunnerFactory();

  @Test
  void runsTheInstallationsMvnAndReportsItsExitCode(@TempDir Path mavenHome) throws Exception {
    // createDirectories returns the bin folder itself, so the script ends up at <home>/bin/mvn.
    Path mvn = Files.createDirectories(mavenHome.resolve("bin")).resolve("mvn");
    Files.write(mvn, "#!/bin/sh\necho \"args: $*\"\necho \"opts: $MAVEN_OPTS\"\nexit 3\n".getBytes(StandardCharsets.UTF_8));
    // The child process can start only if the script is executable.
    mvn.toFile().setExecutable(true);

    // The configuration arguments are: external flag on, this home, and MAVEN_OPTS "-Xmx64m". The
    // Java home is the JVM running the test.
    Optional<MavenRunner> runner = factory.create(new DefaultMavenRunnerConfiguration(true, mavenHome.toString(), "-Xmx64m"),
                                                  Optional.of(System.getProperty("java.home")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SyncGetResultCallback callback = new SyncGetResultCallback();
    // The script echoes whatever arguments it receives, so the assertions below only need the
    // words after "mvn" to appear in the output.
    runner.get().runBare(MavenCommandLine.fromString("mvn help:effective-settings -Dx=1"), callback, out);

    // The script's "exit 3" is the code the callback must report.
    assertEquals(3, callback.getResult());
    // the redirector threads may still be copying the last lines
    long deadline = System.currentTimeMillis() + 5000;
    // Polls every 20 ms for up to 5 s until the script's last line appears. If it never appears,
    // the assertions below fail and print the captured output.
    while (!out.toString().contains("opts:") && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
    }
    String output = out.toString();
    assertTrue(output.contains("help:effective-settings -Dx=1"), output);
    assertTrue(output.contains("opts: -Xmx64m"), output);
  }

  @Test
  void createsOnlyForAnExternalInstallationWithBothHomes() {
    // A runner that is not external yields an empty Optional, even when the home is bogus and no
    // Java home is given.
    assertFalse(factory.create(new DefaultMavenRunnerConfiguration(false, "/nowhere", ""), Optional.empty()).isPresent());
    // An external runner with a null Maven home is refused with an IllegalStateException.
    IllegalStateException noMaven = assertThrows(IllegalStateException.class,
        () -> factory.create(new DefaultMavenRunnerConfiguration(true, null, ""), Optional.of("/jdk")));
    // The exception message must name the missing Maven installation home.
    assertTrue(noMaven.getMessage().contains("Maven installation home"));
    // An existing folder as Maven home is still refused when no Java home is supplied.
    assertThrows(IllegalStateException.class,
        () -> factory.create(new DefaultMavenRunnerConfiguration(true, new File(".").getAbsolutePath(), ""), Optional.empty()));
  }
}
