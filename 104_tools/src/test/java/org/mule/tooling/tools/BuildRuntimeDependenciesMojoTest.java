/*
 * Each test redirects user.home to a temporary folder and sets the mojo's fields by reflection.
 * With the runtime repository present, the goal is expected to fill the target with the jars from
 * all three boms: core, opt and the scheduler service jar with its mule-service classifier. With
 * nothing to serve, execute must throw.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.tooling.tools.MojoTestSupport.parameter;
import static org.mule.tooling.tools.MojoTestSupport.runtimeRepository;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The user's local repository (under user.home) serves as the remote one; offline, no online repository is consulted. */
class BuildRuntimeDependenciesMojoTest {

  @TempDir
  Path dir;
  private String userHome;

  @BeforeEach
  void pointHomeAtTheTestFolder() {
    // setProperty returns the old home, which restoreHome puts back so later tests see the real
    // value.
    userHome = System.setProperty("user.home", dir.resolve("home").toString());
  }

  @AfterEach
  void restoreHome() {
    System.setProperty("user.home", userHome);
  }

  @Test
  void resolvesEveryGroupOfTheRuntimeIntoTheTargetRepository() throws Exception {
    runtimeRepository(dir.resolve("home/.m2/repository"));
    Path target = dir.resolve("runtime-repo");

    mojo(target).execute();

    assertTrue(Files.exists(target.resolve("org/rt/core/1.0/core-1.0.jar")));
    assertTrue(Files.exists(target.resolve("org/rt/scheduler/1.0/scheduler-1.0-mule-service.jar")));
    // This jar comes from the optional-libs bom, so the test expects that bom to be resolved along
    // with the other two.
    assertTrue(Files.exists(target.resolve("org/rt/opt/1.0/opt-1.0.jar")));
  }

  @Test
  void failsWhenTheRuntimeIsNotServed() throws Exception {
    // No runtimeRepository call is made, so every lookup finds nothing and the expected failure is
    // IllegalStateException.
    assertThrows(IllegalStateException.class, () -> mojo(dir.resolve("runtime-repo")).execute());
  }

  private static BuildRuntimeDependenciesMojo mojo(Path target) throws Exception {
    BuildRuntimeDependenciesMojo mojo = new BuildRuntimeDependenciesMojo();
    parameter(mojo, "offline", true);
    parameter(mojo, "muleVersion", "4.4.0");
    return parameter(mojo, "runtimeDependenciesRepo", target.toString());
  }
}
