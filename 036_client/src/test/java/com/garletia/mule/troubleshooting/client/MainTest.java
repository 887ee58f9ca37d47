/*
 * Starts a separate JVM running MuleContainer on a temporary home that holds one application
 * directory, waits for the line that reports it started, then drives Main's command line against
 * that process id. The process and its pid are static state set once in startRuntime before any
 * test and released in stopRuntime after all of them. One test checks the files a dump writes; the
 * other checks an operation call and how a missing option or an unknown operation fails.
 */
package com.garletia.mule.troubleshooting.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.MissingOptionException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * Attaches to a JVM that runs the runtime (its stand-in) with the troubleshooting plug-in and an
 * application, and calls the plug-in's MBean, as the command line does.
 */
class MainTest {

  @TempDir
  static Path muleHome;

  private static Process runtime;
  private static String pid;

  @BeforeAll
  static void startRuntime() throws Exception {
    // Gives the runtime an apps/orders directory, which is the application the tests name with -a
    // and --artifact.
    Files.createDirectories(muleHome.resolve("apps").resolve("orders"));
    // The child uses the same java executable and class path as the test JVM, so it has the same
    // classes available as the test.
    runtime = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                 "-cp", System.getProperty("java.class.path"), MuleContainer.class.getName(),
                                 muleHome.toString())
        .redirectErrorStream(true).start();
    // Reads stdout, with stderr merged in, up to the marker line. If the process ends first,
    // readLine returns null and the assertion below fails on null instead of the loop hanging.
    BufferedReader output = new BufferedReader(new InputStreamReader(runtime.getInputStream(), StandardCharsets.UTF_8));
    String line;
    while ((line = output.readLine()) != null && !line.equals("Mule container started")) {
      // plug-in start-up output
    }
    assertEquals("Mule container started", line);
    // This pid is what every Main call attaches to.
    pid = String.valueOf(runtime.pid());
  }

  @AfterAll
  static void stopRuntime() throws Exception {
    // waitFor makes sure the process has exited before JUnit deletes the static temp home after
    // this method.
    runtime.destroy();
    runtime.waitFor();
  }

  @Test
  void dumpWritesDiagnosticsThreadAndHeapDumps(@TempDir Path output) throws Exception {
    // The assertions below expect exactly three files from this call: a .diaf result, a .txt
    // thread dump and a heap dump.
    Main.main(new String[] {"--pid", pid, "--output", output.toString(), "--extended", "diaf", "-a", "orders"});

    try (Stream<Path> files = Files.list(output)) {
      List<Path> written = files.collect(Collectors.toList());
      // The listing is the failure message, so a wrong count shows what was actually written.
      assertEquals(3, written.size(), written.toString());
      for (Path file : written) {
        String name = file.getFileName().toString();
        if (name.endsWith(".diaf")) {
          // one result per runtime attached to
          assertEquals("[{deployment=orders: STARTED}]", new String(Files.readAllBytes(file)));
        } else if (name.endsWith(".txt")) {
          assertTrue(new String(Files.readAllBytes(file)).contains("Full thread dump"));
        } else {
          // Any other file must be a non-empty heap_dump_*.hprof; its name is the failure message.
          assertTrue(name.startsWith("heap_dump_") && name.endsWith(".hprof") && Files.size(file) > 0, name);
        }
      }
    }
  }

  @Test
  void operationRunsWithItsArgumentsAndUnknownOrIncompleteOnesFail() throws Exception {
    // deployment runs when given --artifact. Without that option the parser throws
    // MissingOptionException, and an unknown operation throws JmxOperationException whose message
    // contains the name.
    Main.main(new String[] {"--pid", pid, "deployment", "--artifact", "orders"});
    assertThrows(MissingOptionException.class, () -> Main.main(new String[] {"--pid", pid, "deployment"}));
    JmxOperationException unknown =
        assertThrows(JmxOperationException.class, () -> Main.main(new String[] {"--pid", pid, "nothing"}));
    assertTrue(unknown.getMessage().contains("nothing"));
  }
}
