/*
 * Runs the embedded-container goal offline, with user.home pointed at a temporary folder and the
 * mojo's fields set by reflection. When the runtime's boms and bundles sit in that home's local
 * repository, the test expects the jars those boms list to be copied into the target repository.
 * When they are absent, execute is expected to return without throwing and to write nothing under
 * org/rt.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.tooling.tools.MojoTestSupport.parameter;
import static org.mule.tooling.tools.MojoTestSupport.runtimeRepository;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildEmbeddedContainerMojoTest {

  @TempDir
  Path dir;
  private String userHome;

  @BeforeEach
  void pointHomeAtTheTestFolder() {
    // setProperty returns the previous value, which is kept so that restoreHome can put it back.
    userHome = System.setProperty("user.home", dir.resolve("home").toString());
  }

  @AfterEach
  void restoreHome() {
    System.setProperty("user.home", userHome);
  }

  @Test
  void buildsAndStartsTheContainerFromTheContainerRepository() throws Exception {
    // This path is the local repository under the redirected home.
    runtimeRepository(dir.resolve("home/.m2/repository"));
    Path target = dir.resolve("container-repo");

    mojo(target).execute();

    assertTrue(Files.exists(target.resolve("org/rt/core/1.0/core-1.0.jar")));
    assertTrue(Files.exists(target.resolve("org/rt/scheduler/1.0/scheduler-1.0-mule-service.jar")));
  }

  @Test
  void aContainerThatFailsToStartDoesNotFailTheGoal() throws Exception {
    // No runtimeRepository call is made here, so the home holds no boms.
    Path target = dir.resolve("container-repo");

    mojo(target).execute();

    assertFalse(Files.exists(target.resolve("org/rt")));
  }

  private static BuildEmbeddedContainerMojo mojo(Path target) throws Exception {
    BuildEmbeddedContainerMojo mojo = new BuildEmbeddedContainerMojo();
    parameter(mojo, "offline", true);
    parameter(mojo, "muleVersion", "4.4.0");
    return parameter(mojo, "embeddedContainerRepo", target.toString());
  }
}
