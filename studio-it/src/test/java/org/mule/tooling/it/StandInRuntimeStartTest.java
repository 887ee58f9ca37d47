/*
 * Copies the runtime distribution built under stubs/studio-runtime-bundle into a temporary folder,
 * writes a wrapper.conf and an agent configuration into it, and starts it through the process
 * controller. Once running, the agent's applications endpoint is polled until it answers with an
 * empty list, and the controller then stops the runtime.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.runtime.process.controller.MuleProcessController;
import org.mule.tooling.runtime.process.controller.MuleProcessControllerFactory;

/**
 * The runtime folder of the runtime distribution stand-in, configured as the studio configures it, is started
 * through its start script by the runtime's process controller (098): the controller finds it running, its agent
 * answers on the configured port, and stop ends it.
 */
class StandInRuntimeStartTest {

  /**
   * Relative to the working directory, so the distribution must already be built under the stubs
   * module's target folder.
   */
  private static final Path DISTRIBUTION = Paths.get("..", "stubs", "studio-runtime-bundle", "target", "bundle", "mule");

  @TempDir
  Path muleHome;

  @Test
  void startsTheRuntimeWithItsAgentThroughTheStartScript() throws Exception {
    copy(DISTRIBUTION, muleHome);
    // Binding port 0 picks a free port; the socket is closed so the agent can listen on it.
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // The template gets one extra line that points the wrapper at the java binary running this
    // test.
    Files.writeString(muleHome.resolve("conf/wrapper.conf"), Files.readString(muleHome.resolve("conf/wrapper.conf.template"))
        + "wrapper.java.command=" + Paths.get(System.getProperty("java.home"), "bin", "java") + "\n");
    // The agent's REST transport listens on loopback at the chosen port.
    Files.writeString(muleHome.resolve("conf/mule-agent.yml"),
                      "transports:\n  rest.agent.transport:\n    host: 127.0.0.1\n    port: " + port + "\n");

    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome.toFile(), 30000);
    controller.start("-M-Dmule.forceConsoleLog");
    try {
      assertTrue(controller.isRunning());
      HttpResponse<String> applications = null;
      // Up to 100 attempts 200 ms apart, about 20 seconds; an IOException means the agent is not
      // listening yet.
      for (int i = 0; i < 100 && applications == null; i++) {
        try {
          applications = HttpClient.newHttpClient().send(
              HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/mule/applications")).build(),
              HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
          Thread.sleep(200);
        }
      }
      assertEquals(200, applications.statusCode());
      assertEquals("[]", applications.body());
    } finally {
      // Stopped in finally so that a failed assertion does not leave the runtime running.
      controller.stop();
    }
    assertFalse(controller.isRunning());
  }

  private static void copy(Path from, Path to) throws IOException {
    // The walk visits each folder before its contents, so target folders exist before their files
    // are copied into them.
    try (Stream<Path> files = Files.walk(from)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Path target = to.resolve(from.relativize(file).toString());
        if (Files.isDirectory(file)) {
          Files.createDirectories(target);
        } else {
          // COPY_ATTRIBUTES keeps file attributes such as the start script's permissions;
          // REPLACE_EXISTING allows files already present in the temporary folder to be
          // overwritten.
          Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
