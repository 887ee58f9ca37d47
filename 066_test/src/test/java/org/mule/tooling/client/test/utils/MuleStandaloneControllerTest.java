/*
 * Drives the standalone controller against a launcher script written into a temporary Mule home.
 * One test opens a socket on a free local port and passes that port as an agent argument. It
 * expects isRunning to report true after start and false after stop. The other test passes no
 * arguments and expects start to throw IllegalStateException and leave the controller reporting
 * not running.
 */
package org.mule.tooling.client.test.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a stand-in runtime (its bin/mule "console" runs a long-lived process and records its PID; "status" reports it)
 * whose agent is a socket the test listens on.
 */
class MuleStandaloneControllerTest {

  /**
   * Unlike the launchers in the other tests, console does not record its arguments.
   */
  private static final String LAUNCHER = "#!/bin/sh\n"
      + "PIDFILE=\"$MULE_HOME/wrapper.pid\"\n"
      + "case \"$1\" in\n"
      + "  console) sleep 60 & echo $! > \"$PIDFILE\"; wait ;;\n"
      + "  status) if [ -f \"$PIDFILE\" ] && kill -0 \"$(cat \"$PIDFILE\")\" 2>/dev/null; then"
      + " echo \"Mule is running: PID:$(cat \"$PIDFILE\")\"; else echo \"Mule is not running.\"; fi ;;\n"
      + "esac\n";

  @TempDir
  Path muleHome;

  @BeforeEach
  void writeLauncher() throws Exception {
    // Skipped on Windows because the launcher is a shell script.
    assumeFalse(System.getProperty("os.name").toLowerCase().startsWith("windows"));
    File bin = muleHome.resolve("bin").toFile();
    bin.mkdirs();
    File launcher = new File(bin, "mule");
    Files.write(launcher.toPath(), LAUNCHER.getBytes(StandardCharsets.UTF_8));
    launcher.setExecutable(true);
  }

  @Test
  void startsTheRuntimeAndWaitsForItsAgentOnTheGivenPort() throws Exception {
    try (ServerSocket agent = new ServerSocket(0, 50, InetAddress.getLocalHost())) {
      MuleStandaloneController controller =
          new MuleStandaloneController(muleHome.toFile(), new MuleStandaloneConfiguration(10000, 100, 0, 10000));

      // The agent port reaches the controller only through the -M-Drest.agent.transport.port
      // argument, with a lone space as one of the array elements.
      controller.start(new String[] {"-M-Dmule.testingMode=true", " ",
          "-M-Drest.agent.transport.port=" + agent.getLocalPort()}, "http");
      assertTrue(controller.isRunning());

      controller.stop();
      assertFalse(controller.isRunning());
    }
  }

  @Test
  void stopsTheRuntimeWhenItsAgentNeverAnswers() {
    MuleStandaloneController controller =
        new MuleStandaloneController(muleHome.toFile(), new MuleStandaloneConfiguration(1500, 100, 0, 10000));

    // no agent port given: one is picked, and nothing listens on it
    assertThrows(IllegalStateException.class, () -> controller.start(new String[0], "http"));
    // After the failed start, nothing may be left running.
    assertFalse(controller.isRunning());
  }
}
