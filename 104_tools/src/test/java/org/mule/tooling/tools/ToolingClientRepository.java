/*
 * Writes the source of DefaultToolingRuntimeClientFactory in the tooling client's internal package
 * and compiles it with the JDK compiler. The compiled classes are packed into the client jar at
 * TOOLING_VERSION, and a POM is added whose only dependency is the slf4j-api jar the tests run
 * with. The factory and its Builder, Client and Service classes record every invokeMethod name.
 * create returns a Builder, build returns a Client, extensionModelService returns a Service, and
 * any call on the Service returns the given serialized text; other calls return null.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mule.tooling.tools.MojoTestSupport.artifact;
import static org.mule.tooling.tools.MojoTestSupport.pom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.slf4j.MDC;

/**
 * Puts in a repository a small tooling client implementation, compiled by the test, that records the calls it gets in a
 * system property and answers each extension model load with the given serialized result.
 */
final class ToolingClientRepository {

  static final String CALLS = "tooling.test.client.calls";
  static final String TOOLING_VERSION = "4.4.0-20230101";

  private ToolingClientRepository() {}

  static void toolingClient(Path repository, Path work, String serializedExtensionModel) throws Exception {
    // Each call appends its name and a comma, so create then build leaves create,build, in the
    // property.
    String record = "static void record(String call) { System.setProperty(\"" + CALLS + "\", "
        + "System.getProperty(\"" + CALLS + "\", \"\") + call + \",\"); }\n";
    Path source = work.resolve("src/org/mule/tooling/client/internal/DefaultToolingRuntimeClientFactory.java");
    Files.createDirectories(source.getParent());
    // serializedExtensionModel is pasted between quotes in this source, so it must not contain
    // characters that end or escape a Java string literal.
    Files.write(source, ("package org.mule.tooling.client.internal;\npublic class DefaultToolingRuntimeClientFactory {\n" + record
        + "public DefaultToolingRuntimeClientFactory(String version, java.io.File workingDirectory) { }\n"
        + "public void setSerialization(String name) { }\n"
        + "public void initialise() { }\n"
        + "public Object invokeMethod(String name, String[] types, String[] args) { record(name);"
        + " return name.equals(\"create\") ? new Builder() : null; }\n"
        + "public static class Builder {\n"
        + "  public Object invokeMethod(String name, String[] types, String[] args) { record(name);"
        + "    return name.equals(\"build\") ? new Client() : null; }\n"
        + "}\n"
        + "public static class Client {\n"
        + "  public Object invokeMethod(String name, String[] types, String[] args) { record(name);"
        + "    return name.equals(\"extensionModelService\") ? new Service() : null; }\n"
        + "}\n"
        + "public static class Service {\n"
        + "  public Object invokeMethod(String name, String[] types, String[] args) { record(name);"
        + "    return \"" + serializedExtensionModel + "\"; }\n"
        + "}\n"
        + "}\n").getBytes(StandardCharsets.UTF_8));
    Path classes = Files.createDirectories(work.resolve("classes"));
    // The null arguments make the compiler use System's streams, and a return value of 0 means the
    // compile succeeded.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString()));

    ByteArrayOutputStream jarBytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(jarBytes)) {
      // The listing also picks up the nested classes, such as the Builder class file, so the whole
      // call chain goes into the jar.
      for (File classFile : classes.resolve("org/mule/tooling/client/internal").toFile().listFiles()) {
        jar.putNextEntry(new JarEntry("org/mule/tooling/client/internal/" + classFile.getName()));
        jar.write(Files.readAllBytes(classFile.toPath()));
        jar.closeEntry();
      }
    }
    String client = "org.mule.tooling:mule-runtime-tooling-client:" + TOOLING_VERSION;
    artifact(repository, client, ".jar", jarBytes.toByteArray());
    // the client logs through slf4j, as the dispatcher expects of it
    byte[] slf4j = Files.readAllBytes(Paths.get(MDC.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    artifact(repository, "org.slf4j:slf4j-api:test", ".jar", slf4j);
    // The POM points at version test of slf4j-api, so resolving the client's dependencies finds
    // the jar written just above.
    pom(repository, client, "org.slf4j:slf4j-api:test");
  }
}
