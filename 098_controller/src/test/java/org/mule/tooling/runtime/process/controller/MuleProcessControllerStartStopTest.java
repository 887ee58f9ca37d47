package org.mule.tooling.runtime.process.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang.SystemUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.runtime.process.controller.exception.MuleProcessException;

/**
 * Starts and stops a small stand-in runtime: its bin/mule "console" starts a long-running wrapper process and records
 * its PID; "status" reports it the way the runtime's wrapper does.
 */
class MuleProcessControllerStartStopTest {

  /**
   * console backgrounds a sleep, writes its PID to wrapper.pid under $MULE_HOME and waits on it.
   * status checks that PID with kill -0 and prints the "Mule is running: PID:n" form that the Unix
   * controller's pattern reads. The script depends on MULE_HOME being set in its environment.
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

  @Test
  void startsAndStopsTheRuntimeProcess() throws Exception {
    assumeFalse(SystemUtils.IS_OS_WINDOWS);
    writeLauncher(LAUNCHER);

    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome.toFile(), 10000);
    // No PID file exists yet, so status prints "Mule is not running."
    assertFalse(controller.isRunning());

    controller.start(new String[] {"-M-Dmule.agent.enabled=false"});
    assertTrue(controller.isRunning());

    controller.stop();
    assertFalse(controller.isRunning());
  }

  @Test
  void startFailsWhenTheWrapperNeverReportsAPid() throws Exception {
    assumeFalse(SystemUtils.IS_OS_WINDOWS);
    writeLauncher("#!/bin/sh\necho \"Mule is not running.\"\n");

    // A short 1500 ms timeout keeps the failing start quick.
    MuleProcessController controller = MuleProcessControllerFactory.createController(muleHome.toFile(), 1500);
    assertThrows(Exception.class, () -> controller.start(new String[0]));
    assertFalse(controller.isRunning());
  }

  @Test
  void refusesAHomeWithoutLauncher() {
    // No launcher is written in this test, so bin/mule is absent.
    assertThrows(IllegalStateException.class, () -> MuleProcessControllerFactory.createController(muleHome.toFile(), 1000));
  }

  private void writeLauncher(String content) throws Exception {
    File bin = muleHome.resolve("bin").toFile();
    bin.mkdirs();
    File launcher = new File(bin, "mule");
    Files.write(launcher.toPath(), content.getBytes(StandardCharsets.UTF_8));
    // Without the execute bit the controller could not run the script.
    launcher.setExecutable(true);
  }
}
