/*
 * Builds a test connector plug-in jar at run time. Two Java sources are written and compiled with
 * the system compiler against the jars that hold the extension annotations and the runtime API.
 * The classes are then packed, with a mule-artifact.json and a pom.properties, at the repository's
 * Maven layout path. The descriptor can name an extension model loader; javaLoader gives a Java
 * one that points at the compiled connector class. COORDINATES match that path.
 */
package org.mule.tooling.client.internal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/**
 * Makes a small connector plug-in in a local Maven repository: an extension "Demo" with one operation
 * {@code greet(name, greeting = "Hello")}, compiled here so that its classes are found only in the plug-in.
 */
public final class DemoPlugin {

  /**
   * These coordinates must agree with the path install writes the jar to and with the
   * pom.properties it packs.
   */
  public static final ArtifactDescriptor COORDINATES = ArtifactDescriptor.newBuilder().withGroupId("org.example.test")
      .withArtifactId("demo-connector").withVersion("1.0.0").withClassifier("mule-plugin").build();

  /**
   * Connector source: the extension class, which names DemoOperations as its operations.
   */
  private static final String CONNECTOR = "package org.example.demo;\n"
      + "import org.mule.runtime.extension.api.annotation.Extension;\n"
      + "import org.mule.runtime.extension.api.annotation.Operations;\n"
      + "@Extension(name = \"Demo\", vendor = \"Example\")\n"
      + "@Operations(DemoOperations.class)\n"
      + "public class DemoConnector {}\n";
  /**
   * Operations source; greeting is optional and defaults to Hello.
   */
  private static final String OPERATIONS = "package org.example.demo;\n"
      + "import org.mule.runtime.extension.api.annotation.param.Optional;\n"
      + "public class DemoOperations {\n"
      + "  public String greet(String name, @Optional(defaultValue = \"Hello\") String greeting) {\n"
      + "    return greeting + \", \" + name;\n"
      + "  }\n"
      + "}\n";

  private DemoPlugin() {}

  /**
   * @param extensionModelLoader the plug-in descriptor's extensionModelLoaderDescriptor (JSON), or null for a plug-in
   *                             that is no extension
   * @return the plug-in's jar, where the repository's layout puts it
   */
  public static File install(Path repository, String extensionModelLoader) throws IOException {
    // Each call compiles into a fresh temporary folder, so earlier runs leave no classes behind in
    // it.
    Path sources = Files.createTempDirectory("demo-plugin");
    Path classes = Files.createDirectories(sources.resolve("classes"));
    // The sources are placed under their package's folders.
    Path connector = Files.createDirectories(sources.resolve("org/example/demo")).resolve("DemoConnector.java");
    Files.write(connector, CONNECTOR.getBytes(UTF_8));
    Path operations = connector.resolveSibling("DemoOperations.java");
    Files.write(operations, OPERATIONS.getBytes(UTF_8));
    // This needs a JDK, because on a runtime that has no compiler this call returns null.
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    // -parameters keeps the names name and greeting in the class files. -d writes the classes
    // under the classes folder, which is the only folder packed into the jar.
    int result = compiler.run(null, null, null, asList("-parameters", "-classpath", extensionsApi(), "-d", classes.toString(),
                                                      connector.toString(), operations.toString())
        .toArray(new String[0]));
    // A non-zero exit code means compilation failed. With null streams, the compiler's messages go
    // to the standard streams.
    if (result != 0) {
      throw new IllegalStateException("The demo plug-in does not compile");
    }
    // With a null loader the descriptor holds only the name and minMuleVersion; otherwise the
    // given JSON is spliced in as extensionModelLoaderDescriptor.
    String json = "{\"name\": \"Demo\", \"minMuleVersion\": \"4.3.0\""
        + (extensionModelLoader != null ? ", \"extensionModelLoaderDescriptor\": " + extensionModelLoader : "") + "}";
    String pom = "groupId=" + COORDINATES.getGroupId() + "\nartifactId=" + COORDINATES.getArtifactId() + "\nversion="
        + COORDINATES.getVersion() + "\n";
    // The path is groupId folders, artifactId, version, then artifactId-version-classifier.jar,
    // all matching COORDINATES.
    File jar = repository.resolve("org/example/test/demo-connector/1.0.0/demo-connector-1.0.0-mule-plugin.jar").toFile();
    jar.getParentFile().mkdirs();
    // Both the jar stream and the file walk are closed when the block ends, which finishes the jar
    // before it is returned.
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
      // Only regular files are packed, named relative to the classes folder with separators turned
      // into '/', as jar entry names require.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        entry(out, classes.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
      }
      // Both descriptors go under META-INF, after the classes.
      entry(out, "META-INF/mule-artifact/mule-artifact.json", json.getBytes(UTF_8));
      entry(out, "META-INF/maven/org.example.test/demo-connector/pom.properties", pom.getBytes(UTF_8));
    }
    return jar;
  }

  /** The Java SDK's loader, for the extension class the plug-in holds. */
  public static String javaLoader() {
    // type names the connector class compiled into the plug-in.
    return "{\"id\": \"java\", \"attributes\": {\"type\": \"org.example.demo.DemoConnector\"}}";
  }

  private static void entry(JarOutputStream jar, String name, byte[] content) throws IOException {
    jar.putNextEntry(new JarEntry(name));
    jar.write(content);
    jar.closeEntry();
  }

  /** The extension SDK's annotations and the runtime API they name. */
  private static String extensionsApi() {
    // The two locations are joined with the platform's path separator to form the compiler's
    // classpath.
    return location(Extension.class) + File.pathSeparator + location(Category.class);
  }

  private static String location(Class<?> type) {
    try {
      // The code source location of the class's jar or folder, turned into a file through a URI so
      // that escaped characters become a plain path.
      return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }
}
