/*
 * Writes the Java source of a fake DefaultToolingRuntimeClientFactory, compiles it with the JDK
 * compiler and packs its classes with the slf4j jar into a libs folder. A client is then
 * bootstrapped from that folder. The fake is loaded by the bootstrap's own class loader, so it
 * reports each call by appending to a system property that both class loaders see. The test checks
 * the whole sequence: the constructor with the tooling version, serialization, initialisation,
 * then the reflective invokeMethod calls for create, withMavenConfiguration, build and dispose.
 * After dispose the working folder must be gone and the bootstrap must refuse further use.
 */
package org.mule.tooling.client.bootstrap.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.slf4j.MDC;

/**
 * Bootstraps a tooling client from a libs folder holding a small client implementation, made by the test, that records
 * the calls it gets.
 */
class ToolingRuntimeClientBootstrapFactoryTest {

  /**
   * A system property is used because the fake classes are loaded apart from the test's classes
   * and cannot see its static fields, while System properties are shared by the whole JVM.
   */
  private static final String CALLS = "tooling.test.client.calls";
  /**
   * Source of a static helper that appends the call and a comma to the property, starting from an
   * empty string. After two calls it holds "new(4.4.0-20230101),setSerialization(kryo),".
   */
  private static final String RECORD = "static void record(String call) { System.setProperty(\"" + CALLS + "\", "
      + "System.getProperty(\"" + CALLS + "\", \"\") + call + \",\"); }\n";

  @TempDir
  Path dir;

  @Test
  void buildsAClientThroughTheToolingClassLoader() throws Exception {
    // Starts the record empty so that calls from an earlier run do not end up in the expected
    // string.
    System.clearProperty(CALLS);
    File libs = makeClientLibs();
    File workingFolder = dir.resolve("work").toFile();
    ToolingRuntimeClientBootstrapConfiguration configuration = ToolingRuntimeClientBootstrapConfiguration.builder()
        .muleVersion("4.4.0").toolingVersion("4.4.0-20230101").toolingLibsFolder(libs).workingFolder(workingFolder)
        .mavenConfiguration(MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(dir.resolve("repo").toFile())
            .build())
        .build();

    ToolingRuntimeClientBootstrap bootstrap = ToolingRuntimeClientBootstrapFactory.newToolingRuntimeClientBootstrap(configuration);
    assertEquals("4.4.0-20230101", bootstrap.getToolingVersion());
    // create reaches the fake factory's invokeMethod, which returns a Builder only for "create".
    // The fake Builder answers every call with a Client, so build yields a non-null client.
    ToolingRuntimeClient client = bootstrap.getToolingRuntimeClientBuilderFactory().create().build();
    assertNotNull(client);
    bootstrap.dispose();

    // withMavenConfiguration is recorded though the test never calls it, so the bootstrap's
    // builder passes the Maven configuration on by itself before build. "kryo" is the
    // serialization name the bootstrap sets.
    assertEquals("new(4.4.0-20230101),setSerialization(kryo),initialise,create,withMavenConfiguration,build,dispose,",
                 System.getProperty(CALLS));
    // Disposing removes the working folder the configuration named.
    assertFalse(workingFolder.exists());
    // After dispose the builder factory is no longer handed out.
    assertThrows(IllegalStateException.class, bootstrap::getToolingRuntimeClientBuilderFactory);
  }

  private File makeClientLibs() throws Exception {
    Path sources = dir.resolve("src/org/mule/tooling/client/internal");
    Files.createDirectories(sources);
    // Every fake class takes reflective calls through invokeMethod(name, types, args), records the
    // name and ignores the types and arguments.
    write(sources.resolve("DefaultToolingRuntimeClientFactory.java"),
          "package org.mule.tooling.client.internal;\npublic class DefaultToolingRuntimeClientFactory {\n"
              + RECORD
              + "public DefaultToolingRuntimeClientFactory(String version, java.io.File workingDirectory) { record(\"new(\" + version + \")\"); }\n"
              + "public void setSerialization(String name) { record(\"setSerialization(\" + name + \")\"); }\n"
              + "public void initialise() { record(\"initialise\"); }\n"
              + "public Object invokeMethod(String name, String[] types, String[] args) { record(name);"
              + " return name.equals(\"create\") ? new Builder() : null; }\n"
              + "public static class Builder {\n"
              + "  public Object invokeMethod(String name, String[] types, String[] args) { record(name); return new Client(); }\n"
              + "}\n"
              + "public static class Client {\n"
              + "  public Object invokeMethod(String name, String[] types, String[] args) { record(name); return null; }\n"
              + "}\n"
              + "}\n");
    Path classes = dir.resolve("classes");
    Files.createDirectories(classes);
    // getSystemJavaCompiler needs a JDK; run returns 0 when compilation succeeds.
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    assertEquals(0, compiler.run(null, null, null, "-d", classes.toString(),
                                 sources.resolve("DefaultToolingRuntimeClientFactory.java").toString()));

    Path libs = Files.createDirectories(dir.resolve("libs"));
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(libs.resolve("tooling-client.jar").toFile()))) {
      // Copies every class file of the package, which includes the separate files of the nested
      // Builder and Client classes.
      for (File classFile : classes.resolve("org/mule/tooling/client/internal").toFile().listFiles()) {
        jar.putNextEntry(new JarEntry("org/mule/tooling/client/internal/" + classFile.getName()));
        jar.write(Files.readAllBytes(classFile.toPath()));
        jar.closeEntry();
      }
    }
    // the client logs through slf4j, as the dispatcher expects of it
    Path slf4j = Paths.get(MDC.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Placed next to the fake client jar so the libs folder holds slf4j as well.
    Files.copy(slf4j, libs.resolve(slf4j.getFileName()));
    return libs.toFile();
  }

  private static void write(Path path, String content) throws Exception {
    Files.write(path, content.getBytes(StandardCharsets.UTF_8));
  }
}
