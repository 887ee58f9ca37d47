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

/**
 * Attaches to a JVM that runs the troubleshooting plug-in and calls its MBean, as the command
 * line does.
 */
class MainTest {

  private static Process host;
  private static String pid;

  @BeforeAll
  static void startHost() throws Exception {
    host = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                              "-cp", System.getProperty("java.class.path"), TroubleshootingHost.class.getName())
        .redirectErrorStream(true).start();
    BufferedReader output = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8));
    String line;
    while ((line = output.readLine()) != null && !line.equals("READY")) {
      // plug-in start-up output
    }
    assertEquals("READY", line);
    pid = String.valueOf(host.pid());
  }

  @AfterAll
  static void stopHost() throws Exception {
    host.getOutputStream().close();
    host.waitFor();
  }

  @Test
  void dumpWritesDiagnosticsThreadAndHeapDumps(@TempDir Path output) throws Exception {
    Main.main(new String[] {"--pid", pid, "--output", output.toString(), "--extended", "diaf", "-m", "hello"});

    try (Stream<Path> files = Files.list(output)) {
      List<Path> written = files.collect(Collectors.toList());
      assertEquals(3, written.size(), written.toString());
      for (Path file : written) {
        String name = file.getFileName().toString();
        if (name.endsWith(".diaf")) {
          assertTrue(new String(Files.readAllBytes(file)).contains("echo: hello"));
        } else if (name.endsWith(".txt")) {
          assertTrue(new String(Files.readAllBytes(file)).contains("Full thread dump"));
        } else {
          assertTrue(name.startsWith("heap_dump_") && name.endsWith(".hprof") && Files.size(file) > 0, name);
        }
      }
    }
  }

  @Test
  void operationRunsWithItsArgumentsAndUnknownOrIncompleteOnesFail() throws Exception {
    Main.main(new String[] {"--pid", pid, "echo", "-m", "hi"});
    assertThrows(MissingOptionException.class, () -> Main.main(new String[] {"--pid", pid, "echo"}));
    JmxOperationException unknown =
        assertThrows(JmxOperationException.class, () -> Main.main(new String[] {"--pid", pid, "nothing"}));
    assertTrue(unknown.getMessage().contains("nothing"));
  }
}
