/*
 * Runs the runtime test base class end to end under a POSIX shell. An executable launcher script
 * is written into a class-wide temporary Mule home, and the base class's static muleDir is pointed
 * at that home. A JUnit 4 subclass is then run through JUnitCore. Before starting the runtime, the
 * subclass opens an HTTP server on the agent port. Its tests check the arguments the launcher
 * recorded, the tooling API URL and that a second start is refused. A system property whose name
 * begins with -M-D is set for the run and cleared in finally, so it does not leak into other
 * tests.
 */
package org.mule.tooling.client.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs a subclass of the runtime test case against a stand-in runtime: its bin/mule "console" records its arguments and
 * runs a long-lived process; the agent it would start is an HTTP server of the test on the agent port.
 */
class AbstractMuleRuntimeTestCaseTest {

  /**
   * The script dispatches on its first argument. With console, it writes the remaining arguments
   * to MULE_HOME/arguments, backgrounds a 60-second sleep, stores that PID in wrapper.pid and
   * waits on it. With status, it prints a running line with the PID when the file exists and kill
   * -0 succeeds, and a not-running line otherwise. MULE_HOME must be set in the script's
   * environment.
   */
  private static final String LAUNCHER = "#!/bin/sh\n"
      + "PIDFILE=\"$MULE_HOME/wrapper.pid\"\n"
      + "case \"$1\" in\n"
      + "  console) shift; echo \"$@\" > \"$MULE_HOME/arguments\"; sleep 60 & echo $! > \"$PIDFILE\"; wait ;;\n"
      + "  status) if [ -f \"$PIDFILE\" ] && kill -0 \"$(cat \"$PIDFILE\")\" 2>/dev/null; then"
      + " echo \"Mule is running: PID:$(cat \"$PIDFILE\")\"; else echo \"Mule is not running.\"; fi ;;\n"
      + "esac\n";

  @TempDir
  static Path muleHome;

  @Test
  void startsTheRemoteRuntimeWithTheAgentPortAndForwardedProperties() throws Exception {
    // The launcher is a shell script, so the test is skipped rather than failed on Windows.
    assumeFalse(System.getProperty("os.name").toLowerCase().startsWith("windows"));
    File bin = muleHome.resolve("bin").toFile();
    bin.mkdirs();
    File launcher = new File(bin, "mule");
    Files.write(launcher.toPath(), LAUNCHER.getBytes(StandardCharsets.UTF_8));
    // Without the execute bit the launcher could not be run as a program.
    launcher.setExecutable(true);
    // The recorded arguments are expected to contain -M-Dtooling.test.flag=on, built from this
    // property's name and value.
    System.setProperty("-M-Dtooling.test.flag", "on");
    try {
      Result result = JUnitCore.runClasses(RemoteRuntimeUse.class);

      org.junit.jupiter.api.Assertions.assertEquals(Collections.emptyList(), result.getFailures());
      // Both JUnit 4 methods of RemoteRuntimeUse must run, with no failures.
      org.junit.jupiter.api.Assertions.assertEquals(2, result.getRunCount());
    } finally {
      System.clearProperty("-M-Dtooling.test.flag");
    }
  }

  public static class RemoteRuntimeUse extends AbstractMuleRuntimeTestCase {

    private HttpServer agent;

    public RemoteRuntimeUse(RuntimeType runtimeType) {
      super(runtimeType);
    }

    @BeforeClass
    public static void useTheStandInRuntime() {
      // Runs before any instance exists, so the home is in place before the first startMuleRuntime
      // call.
      muleDir = muleHome.toString();
    }

    @Override
    protected boolean isStartMuleBeforeEachTest() {
      // Returning false leaves starting to startAgentAndRuntime, where the agent server is
      // listening before the start is requested.
      return false;
    }

    @Before
    public void startAgentAndRuntime() throws Exception {
      // Bound to the local host address on the agent port the base class holds; backlog 0 means
      // the system default. Every path answers 200 with no body (length -1).
      agent = HttpServer.create(new InetSocketAddress(InetAddress.getLocalHost(), agentPort.getNumber()), 0);
      agent.createContext("/", exchange -> {
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
      });
      agent.start();
      startMuleRuntime();
    }

    @After
    public void stopAgent() {
      // stop(0) closes the server without waiting for open exchanges.
      agent.stop(0);
    }

    @org.junit.Test
    public void theRuntimeGetsTheAgentPortAndTheForwardedProperties() throws Exception {
      assertTrue(muleStandaloneController.isRunning());
      String arguments = new String(Files.readAllBytes(muleHome.resolve("arguments")), StandardCharsets.UTF_8);
      // The agent port argument must come first and be followed by a space; passing the text as
      // the message shows the whole recorded line on failure.
      assertTrue(arguments, arguments.startsWith("-M-Drest.agent.transport.port=" + agentPort.getNumber() + " "));
      assertTrue(arguments, arguments.contains(" -M-Dmule.testingMode=true"));
      assertTrue(arguments, arguments.contains(" -M-Dtooling.test.flag=on"));
      assertEquals(getAgentUrl() + "/mule/tooling", defaultAgentConfiguration.getToolingApiUrl().toString());
    }

    @org.junit.Test
    public void theRuntimeStartsOnlyOncePerTest() {
      try {
        // The runtime was already started in startAgentAndRuntime, so this is the second start
        // within the same test.
        startMuleRuntime();
        fail("a second start must be refused");
      } catch (RuntimeException e) {
        assertEquals("Runtime already started", e.getMessage());
      }
    }
  }
}
