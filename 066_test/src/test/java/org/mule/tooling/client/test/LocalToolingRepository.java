/*
 * Builds a file-based Maven repository under the given directory. The SLF4J API jar from the test
 * class path is copied in. Java source for a small factory class is written and compiled with the
 * system Java compiler. For each requested version, the compiled classes are packed into a jar,
 * next to a POM that depends on the SLF4J copy. configuration returns a Maven configuration naming
 * that repository as its local one. create can run once per directory, because Files.copy without
 * a replace option fails when the target jar already exists.
 */
package org.mule.tooling.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.slf4j.MDC;

/**
 * A local Maven repository holding, for each given tooling version, a minimal tooling client (compiled here) that builds
 * clients and offers no optional feature; the test Maven client resolves from it.
 */
public final class LocalToolingRepository {

  /**
   * Path of the generated class without an extension, shared by the source file and the
   * compiled-classes lookup.
   */
  private static final String FACTORY = "org/mule/tooling/client/internal/DefaultToolingRuntimeClientFactory";

  private LocalToolingRepository() {}

  public static File create(Path dir, String... toolingVersions) throws Exception {
    File repository = dir.resolve("repository").toFile();
    // Found through the location MDC was loaded from, so the SLF4J build the tests already use is
    // the one copied.
    Path slf4j = Paths.get(MDC.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Stored under version "test", which each POM below names.
    Path slf4jInRepository = repository.toPath().resolve("org/slf4j/slf4j-api/test/slf4j-api-test.jar");
    Files.createDirectories(slf4jInRepository.getParent());
    Files.copy(slf4j, slf4jInRepository);

    Path source = dir.resolve("src/" + FACTORY + ".java");
    Files.createDirectories(source.getParent());
    // The factory answers "create" with a Builder. The Builder reports every feature as disabled,
    // answers "build" with a Client and returns itself for any other call. The Client returns null
    // for every call.
    write(source, "package org.mule.tooling.client.internal;\npublic class DefaultToolingRuntimeClientFactory {\n"
        + "public DefaultToolingRuntimeClientFactory(String version, java.io.File workingDirectory) {}\n"
        + "public void setSerialization(String name) {}\n"
        + "public void initialise() {}\n"
        + "public Object invokeMethod(String name, String[] types, String[] args) {"
        + " return name.equals(\"create\") ? new Builder() : null; }\n"
        + "public static class Builder {\n"
        + "  public boolean isFeatureEnabled(String name, String[] types) { return false; }\n"
        + "  public Object invokeMethod(String name, String[] types, String[] args) {"
        + " return name.equals(\"build\") ? new Client() : this; }\n"
        + "}\n"
        + "public static class Client {\n"
        + "  public Object invokeMethod(String name, String[] types, String[] args) { return null; }\n"
        + "}\n"
        + "}\n");
    Path classes = Files.createDirectories(dir.resolve("classes"));
    // A result of 0 means compilation succeeded; the null streams fall back to the standard ones.
    // This needs a JDK, since getSystemJavaCompiler returns null on a runtime without a compiler.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString()));
    // With no versions given, the repository holds only the SLF4J jar.
    for (String version : toolingVersions) {
      Path folder = Files.createDirectories(repository.toPath().resolve("org/mule/tooling/mule-runtime-tooling-client/" + version));
      try (JarOutputStream jar =
          new JarOutputStream(new FileOutputStream(folder.resolve("mule-runtime-tooling-client-" + version + ".jar").toFile()))) {
        // Every file in the compiled package directory goes into the jar, including the nested
        // Builder and Client class files.
        for (File classFile : classes.resolve(FACTORY).getParent().toFile().listFiles()) {
          jar.putNextEntry(new JarEntry("org/mule/tooling/client/internal/" + classFile.getName()));
          jar.write(Files.readAllBytes(classFile.toPath()));
          jar.closeEntry();
        }
      }
      // The one dependency points at the SLF4J copy, so resolving the client's dependencies finds
      // it in this repository.
      write(folder.resolve("mule-runtime-tooling-client-" + version + ".pom"),
            "<project><dependencies><dependency><groupId>org.slf4j</groupId><artifactId>slf4j-api</artifactId>"
                + "<version>test</version></dependency></dependencies></project>");
    }
    return repository;
  }

  public static MavenConfiguration configuration(File repository) {
    return MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(repository).build();
  }

  private static void write(Path path, String content) throws Exception {
    Files.write(path, content.getBytes(StandardCharsets.UTF_8));
  }
}
