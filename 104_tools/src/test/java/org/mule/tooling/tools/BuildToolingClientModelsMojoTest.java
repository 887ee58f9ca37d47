/*
 * Runs the client-models goal offline against a tooling client that the test compiles and places
 * in the redirected home's local repository. That client records each method it receives in the
 * CALLS property. The test expects the calls in the exact order create, withMavenConfiguration,
 * build, dispose, and expects the client jar copied into clientRepo.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mule.tooling.tools.MojoTestSupport.parameter;
import static org.mule.tooling.tools.ToolingClientRepository.CALLS;
import static org.mule.tooling.tools.ToolingClientRepository.TOOLING_VERSION;
import static org.mule.tooling.tools.ToolingClientRepository.toolingClient;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.tools.support.Constants;

class BuildToolingClientModelsMojoTest {

  @TempDir
  Path dir;
  private String userHome;

  @BeforeEach
  void pointHomeAtTheTestFolder() {
    userHome = System.setProperty("user.home", dir.resolve("home").toString());
    // Both properties are cleared first, so recorded calls and a cache path left by another test
    // cannot change the expected string.
    System.clearProperty(CALLS);
    System.clearProperty(Constants.TOOLING_PATH_PROPERTY);
  }

  @AfterEach
  void restoreHome() {
    System.setProperty("user.home", userHome);
    System.clearProperty(Constants.TOOLING_PATH_PROPERTY);
  }

  @Test
  void buildsTheClientResolvedIntoTheClientRepository() throws Exception {
    // The empty string is what the compiled Service would return from any call; this test expects
    // no such call.
    toolingClient(dir.resolve("home/.m2/repository"), dir.resolve("work"), "");
    Path clientRepo = dir.resolve("client-repo");
    BuildToolingClientModelsMojo mojo = new BuildToolingClientModelsMojo();
    parameter(mojo, "offline", true);
    parameter(mojo, "muleVersion", "4.4.0");
    parameter(mojo, "tooling", TOOLING_VERSION);
    parameter(mojo, "clientRepo", clientRepo.toString());

    mojo.execute();

    // Each recorded name ends with a comma, which explains the trailing comma after dispose.
    assertEquals("create,withMavenConfiguration,build,dispose,", System.getProperty(CALLS));
    assertTrue(Files.exists(clientRepo.resolve("org/mule/tooling/mule-runtime-tooling-client/" + TOOLING_VERSION
        + "/mule-runtime-tooling-client-" + TOOLING_VERSION + ".jar")));
  }
}
