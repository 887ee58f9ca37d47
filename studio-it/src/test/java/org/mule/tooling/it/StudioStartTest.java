/*
 * Runs the studio as a separate process on a private Xvfb display, polls the window tree until the
 * workbench title appears, then types OSGi console commands into the studio's standard input. A
 * daemon thread collects the studio's output into console, and the test polls that text for
 * started bundles, the service's registering bundle, the tooling bootstrap and the tooling
 * instance, and checks it for known failure messages. File > Exit is then sent with xdotool, and
 * the studio and its child processes must end. After each test, any remaining process tree is
 * killed.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the studio with bin/studio on a display of its own, waits for the workbench window, then asks the
 * platform's console which of the project's bundles are started and who serves the installation information; the
 * core's start finds the runtime stand-in's server, builds the tooling bootstrap for it and starts the tooling
 * instance, the runtime with its agent. File > Exit then ends the studio's process, and the tooling instance with it.
 */
class StudioStartTest {

  private static final Path ROOT = new File(System.getProperty("user.dir")).toPath().getParent();
  private Process xvfb;
  private Process studio;
  /**
   * A StringBuffer, because the reader thread appends while the test thread reads.
   */
  private final StringBuffer console = new StringBuffer();

  @AfterEach
  void stop() {
    // Child processes are killed before their parent, the studio before Xvfb, so nothing started
    // by the studio is left running.
    for (Process p : new Process[] {studio, xvfb}) {
      if (p != null) {
        p.descendants().forEach(ProcessHandle::destroyForcibly);
        p.destroyForcibly();
      }
    }
  }

  @Test
  void studioOpensItsWorkbenchWithItsBundlesStarted(@TempDir Path home) throws Exception {
    // -displayfd 1 makes Xvfb print the display number it picked on standard output; a first line
    // of "99" gives ":99".
    xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x900x24").start();
    String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();

    ProcessBuilder builder = new ProcessBuilder(ROOT.resolve("bin/studio").toString(), "-console", "-consoleLog")
        .redirectErrorStream(true);
    builder.environment().put("DISPLAY", display);
    builder.environment().put("STUDIO_HOME", home.toString());
    studio = builder.start();
    // Drains the studio's output continuously, so the process does not block on a full pipe; as a
    // daemon thread it does not keep the JVM alive.
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(studio.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null;) {
          console.append(line).append('\n');
        }
      } catch (IOException e) {
        // the process ended
      }
    });
    reader.setDaemon(true);
    reader.start();

    // Waits up to 120 seconds for a window titled "workspace - Studio" in the xwininfo tree.
    assertTrue(waitFor(120, () -> windows(display).contains("workspace - Studio")), "no workbench window: " + console);

    OutputStream in = studio.getOutputStream();
    // ss lists the bundles whose names start with org.mule; the services query prints the provider
    // service's registrations, including the "Registered by bundle:" line checked next.
    in.write("ss org.mule\nservices (objectClass=org.mule.tooling.osgi.services.installation.InstallationInformationProviderService)\n"
        .getBytes(StandardCharsets.UTF_8));
    in.flush();
    assertTrue(waitFor(30, () -> console.toString().contains("\"Registered by bundle:\" org.mule.tooling.branding_")),
        "the installation information is not served by the branding bundle:\n" + console);
    // Each later step is given its own limit: 60 seconds for the bootstrap and 120 seconds for the
    // tooling instance.
    assertTrue(waitFor(60, () -> console.toString().contains("Bootstrap : ")), "no tooling bootstrap built:\n" + console);
    assertTrue(waitFor(120, () -> console.toString().contains("Started tooling v[4.6.0]")), "no tooling instance:\n" + console);
    String out = console.toString();
    assertTrue(out.contains("Mule Version 4.6.0, was mapped to Tooling Version 1.0.0-SNAPSHOT"), out);
    for (String bundle : new String[] {"org.mule.tooling.images", "org.mule.tooling.branding", "org.mule.tooling.icons",
        "org.mule.tooling.osgi.services", "org.mule.tooling.utils"}) {
      assertTrue(out.lines().anyMatch(started(bundle)), bundle + " is not started:\n" + out);
    }
    for (String fault : new String[] {"Could not resolve module: org.mule", "Unable to retrieve the bundle",
        "NoClassDefFoundError", "Unhandled event loop exception", "during: \"Tooling Bootstrap Initialization\""}) {
      assertTrue(!out.contains(fault), fault + ":\n" + out);
    }

    // Taken while the studio is alive, so these processes can still be checked after it has
    // exited.
    List<ProcessHandle> tooling = studio.descendants().collect(Collectors.toList());
    // Focuses the workbench window, opens File with alt+f, waits a second, then presses x for
    // Exit.
    ProcessBuilder exit = new ProcessBuilder("xdotool", "search", "--name", "workspace - Studio", "windowfocus", "--sync",
        "key", "alt+f", "sleep", "1", "key", "x");
    exit.environment().put("DISPLAY", display);
    // on a loaded machine the menu may open after its key has gone: File > Exit is asked again, three times at most
    for (int tries = 0; tries < 3 && studio.isAlive(); tries++) {
      exit.start().waitFor(30, TimeUnit.SECONDS);
      studio.waitFor(40, TimeUnit.SECONDS);
    }
    assertTrue(!studio.isAlive(), "the studio's process outlives File > Exit:\n" + console);
    assertTrue(waitFor(30, () -> tooling.stream().noneMatch(ProcessHandle::isAlive)), "the tooling instance outlives the studio");
  }

  /** Lazy bundles wait in STARTING for their first use. */
  private static Predicate<String> started(String bundle) {
    // The name must be followed by "_" (the version), so the name of another bundle that only
    // begins with it does not match.
    return line -> line.contains(bundle + "_") && (line.contains("ACTIVE") || line.contains("STARTING"));
  }

  private static String windows(String display) {
    try {
      ProcessBuilder builder = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true);
      builder.environment().put("DISPLAY", display);
      Process p = builder.start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      p.waitFor(10, TimeUnit.SECONDS);
      return out;
    } catch (IOException | InterruptedException e) {
      // On failure an empty string is returned, so waitFor simply tries again.
      return "";
    }
  }

  private static boolean waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
    // nanoTime gives a deadline that does not move when the wall clock changes.
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
    while (System.nanoTime() < end) {
      // The condition is checked before each 500 ms sleep, so a condition that already holds
      // returns at once.
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(500);
    }
    return false;
  }
}
