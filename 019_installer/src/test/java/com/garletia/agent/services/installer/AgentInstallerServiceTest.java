/*
 * Runs the agent's installer from a plug-in folder. The test's class path is split into a runtime
 * class loader and agent jars, which are copied or built into plugins/mule-agent-plugin/lib. The
 * container is started in that loader and driven by reflection. upgradeAgent is fed setup jars
 * built in memory, every call is expected to throw, and the test checks the message and what is
 * left in the plug-in folders.
 */
package com.garletia.agent.services.installer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime stand-in loads the agent as a plug-in from MULE_HOME/plugins/mule-agent-plugin/lib (the
 * agent's classes are kept off the runtime's own class path for this), and the agent's installer
 * replaces that plug-in folder with the one in an uploaded setup jar, then asks for a restart (which
 * the stand-in refuses). A setup whose entries leave the folder is refused.
 */
class AgentInstallerServiceTest {

  /**
   * Matches class-path entries that have a 002_agent, 011_services or 019_installer folder in
   * them, with either separator. For example ".../019_installer/target/classes" matches, so it is
   * kept off the runtime loader.
   */
  private static final String AGENT_PARTS = ".*[/\\\\](002_agent|011_services|019_installer)[/\\\\].*";

  @TempDir
  Path muleHome;

  private Object container;

  @AfterEach
  void stop() throws Exception {
    // The container is stopped by reflection because its class belongs to the runtime loader, not
    // the test's. It is null if the test failed before creating it.
    if (container != null) {
      container.getClass().getMethod("stop").invoke(container);
    }
  }

  @Test
  void replacesTheAgentPluginWithTheUploadedOne() throws Exception {
    Object installer = startAgentAsPlugin();
    byte[] newAgent = {1, 2, 3};

    // The setup jar holds mule-agent-plugin.jar, which holds a lib/ folder with one jar. The
    // restart at the end is refused, so upgradeAgent throws even after the files are in place.
    Throwable restart = upgrade(installer, setupJar(zip("lib/", null, "lib/mule-agent-2.jar", newAgent)));

    assertEquals("There was an error restarting the server.", restart.getMessage());
    Path plugin = muleHome.resolve("plugins/mule-agent-plugin");
    assertArrayEquals(newAgent, Files.readAllBytes(plugin.resolve("lib/mule-agent-2.jar")));
    try (Stream<Path> left = Files.list(plugin.resolve("lib"))) {
      // Only the new jar is left in lib; the agent jars put there at start are gone.
      assertEquals(List.of(plugin.resolve("lib/mule-agent-2.jar")), left.collect(Collectors.toList()));
    }
    try (Stream<Path> plugins = Files.list(muleHome.resolve("plugins"))) {
      // Nothing is left in plugins beside mule-agent-plugin.
      assertEquals(1, plugins.count());
    }
  }

  @Test
  void refusesASetupWithoutAgentOrWithEntriesOutsideThePluginFolder() throws Exception {
    Object installer = startAgentAsPlugin();

    // A zip without a mule-agent-plugin.jar entry is refused as invalid.
    assertEquals("Agent could not be upgraded. Invalid file.", upgrade(installer, zip("other.jar", new byte[] {1})).getMessage());
    Throwable escaping = upgrade(installer, setupJar(zip("../escaped.txt", new byte[] {1})));
    // The entry ../escaped.txt would resolve from the plug-in folder to plugins/escaped.txt. Only
    // the start of the message is checked, and the whole message is shown if the check fails.
    assertTrue(escaping.getMessage().startsWith("External paths are not allowed"), escaping.getMessage());
    try (Stream<Path> left = Files.list(muleHome.resolve("plugins/mule-agent-plugin/lib"))) {
      // After both refused setups, lib still counts three jars, as many as the three agent parts
      // put there at start.
      assertEquals(3, left.count());
    }
    assertFalse(Files.exists(muleHome.resolve("plugins/escaped.txt")));
  }

  /**
   * Starts the stand-in in a class loader without the agent, the agent's parts being jars in its
   * plug-in folder, and gives the agent's installer service.
   */
  private Object startAgentAsPlugin() throws Exception {
    Path lib = Files.createDirectories(muleHome.resolve("plugins/mule-agent-plugin/lib"));
    List<URL> runtime = new ArrayList<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      // Entries outside the agent's parts make up the runtime loader's class path.
      if (!entry.matches(AGENT_PARTS)) {
        runtime.add(Paths.get(entry).toUri().toURL());
      } else if (entry.endsWith(".jar")) {
        // Agent parts that are already jars are copied as they are.
        Files.copy(Paths.get(entry), lib.resolve(Paths.get(entry).getFileName()));
      } else if (entry.endsWith("classes") && !entry.endsWith("test-classes")) {
        // For ".../019_installer/target/classes" the grandparent's name is 019_installer, which
        // gives agent-019_installer.jar. test-classes folders are left out.
        String part = Paths.get(entry).getParent().getParent().getFileName().toString();
        jar(Paths.get(entry), lib.resolve("agent-" + part + ".jar"));
      }
    }
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    // With the platform class loader as parent, the test's own class path, agent included, stays
    // out of sight, so the agent can only come from the plug-in folder.
    ClassLoader runtimeLoader = new URLClassLoader(runtime.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    container = runtimeLoader.loadClass("org.mule.runtime.standin.MuleContainer").getConstructor(File.class)
        .newInstance(muleHome.toFile());
    container.getClass().getMethod("start").invoke(container);
    // From here on, everything is reached by reflection, since these classes belong to loaders
    // other than the test's.
    Object agent = ((List<?>) container.getClass().getMethod("getPlugins").invoke(container)).get(0);
    Object injector = agent.getClass().getMethod("getInjector").invoke(agent);
    // InstallerService is loaded through the agent's loader so the Class matches the one its
    // injector binds. com.google.inject.Injector is taken from the runtime loader.
    Class<?> installerType = agent.getClass().getClassLoader().loadClass("com.garletia.agent.services.InstallerService");
    Object installer = runtimeLoader.loadClass("com.google.inject.Injector").getMethod("getInstance", Class.class)
        .invoke(injector, installerType);
    // the installer works on the folders around its own jar: it must be the one in the plug-in folder
    assertTrue(Paths.get(installer.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).startsWith(lib));
    return installer;
  }

  private static Throwable upgrade(Object installer, byte[] setup) throws Exception {
    // Method.invoke wraps what upgradeAgent throws in an InvocationTargetException, and its cause
    // is returned. A call that throws nothing fails the test.
    InvocationTargetException failure = assertThrows(InvocationTargetException.class,
        () -> installer.getClass().getMethod("upgradeAgent", InputStream.class).invoke(installer, new ByteArrayInputStream(setup)));
    return failure.getCause();
  }

  private static byte[] setupJar(byte[] pluginJar) throws IOException {
    // The setup is a zip with the plug-in jar as its mule-agent-plugin.jar entry.
    return zip("mule-agent-plugin.jar", pluginJar);
  }

  /** Entries as name, content pairs; a null content is a folder. */
  private static byte[] zip(Object... entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      // Arguments are read two at a time, so an odd count fails with
      // ArrayIndexOutOfBoundsException on the last name.
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry((String) entries[i]));
        // A null content leaves an empty entry, which is a folder when the name ends in "/".
        if (entries[i + 1] != null) {
          zip.write((byte[]) entries[i + 1]);
        }
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  private static void jar(Path classes, Path jar) throws IOException {
    try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out);
         Stream<Path> files = Files.walk(classes)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names are relative to the classes folder and use '/', as zip names do, whatever
        // the platform's separator.
        zip.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
        Files.copy(file, zip);
        zip.closeEntry();
      }
    }
  }
}
