/*
 * Runs the extension-model loading goal offline with a compiled tooling client whose every load
 * answers with the serialized form of an empty Optional. The test places two plug-in jars in the
 * target repository, each holding only a pom.xml, and lists them in a properties file. It then
 * expects each POM written beside its jar, the client calls recorded in order, and the cache path
 * left in a system property. A listed plug-in missing from the target repository is expected to
 * make execute throw MojoExecutionException.
 */
package org.mule.tooling.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mule.tooling.tools.MojoTestSupport.artifact;
import static org.mule.tooling.tools.MojoTestSupport.parameter;
import static org.mule.tooling.tools.ToolingClientRepository.CALLS;
import static org.mule.tooling.tools.ToolingClientRepository.TOOLING_VERSION;
import static org.mule.tooling.tools.ToolingClientRepository.toolingClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.client.internal.serialization.KryoClientSerializer;
import org.mule.tooling.tools.support.Constants;

class LoadExtensionModelsMojoTest {

  private static final String POM = "<project><artifactId>conn</artifactId></project>";

  @TempDir
  Path dir;

  @BeforeEach
  void clearCalls() {
    // The compiled client appends to this property, so it must start empty for the exact call list
    // to match.
    System.clearProperty(CALLS);
  }

  @AfterEach
  void clearCache() {
    // The goal is expected to set this property, as the first test asserts, so it is cleared to
    // keep it from reaching other tests.
    System.clearProperty(Constants.TOOLING_PATH_PROPERTY);
  }

  @Test
  void loadsEachListedPluginAndExtractsItsPomNextToIt() throws Exception {
    Path targetRepo = dir.resolve("target-repo");
    // as the client leaves a plug-in it resolved
    plugin(targetRepo, "org.ext:conn:1.0");
    plugin(targetRepo, "org.ext:other:2.0");

    // The list holds a blank entry between two commas. Only two load pairs are expected in the
    // calls, so the blank entry must be skipped.
    mojo(targetRepo, "all = org.ext:conn:1.0, ,org.ext:other:2.0\n").execute();

    // The POM lands as conn-1.0.pom in the same folder as conn-1.0-mule-plugin.jar, with its text
    // unchanged.
    assertEquals(POM, new String(Files.readAllBytes(targetRepo.resolve("org/ext/conn/1.0/conn-1.0.pom")), StandardCharsets.UTF_8));
    assertEquals(POM, new String(Files.readAllBytes(targetRepo.resolve("org/ext/other/2.0/other-2.0.pom")), StandardCharsets.UTF_8));
    // The calls must start with create, then one extensionModelService and loadExtensionModel pair
    // for each listed plug-in, then dispose.
    assertEquals("create,withMavenConfiguration,withMavenConfiguration,build,extensionModelService,loadExtensionModel,"
        + "extensionModelService,loadExtensionModel,dispose,", System.getProperty(CALLS));
    assertEquals(dir.resolve("cache").toString(), System.getProperty(Constants.TOOLING_PATH_PROPERTY));
  }

  @Test
  void failsWhenAListedPluginWasNotResolved() throws Exception {
    assertThrows(MojoExecutionException.class, () -> mojo(dir.resolve("target-repo"), "all = org.ext:conn:1.0\n").execute());
  }

  private LoadExtensionModelsMojo mojo(Path targetRepo, String properties) throws Exception {
    Path localRepo = dir.resolve("local-repo");
    ClassLoader classLoader = getClass().getClassLoader();
    // Both loaders are the test's own class loader. The serialized empty Optional becomes the text
    // every loadExtensionModel call returns.
    toolingClient(localRepo, dir.resolve("work"), new KryoClientSerializer(classLoader, classLoader).serialize(Optional.empty()));
    Path propertiesFile = Files.write(dir.resolve("plugins.properties"), properties.getBytes(StandardCharsets.UTF_8));
    LoadExtensionModelsMojo mojo = new LoadExtensionModelsMojo();
    parameter(mojo, "offline", true);
    parameter(mojo, "muleVersion", "4.4.0");
    parameter(mojo, "tooling", TOOLING_VERSION);
    parameter(mojo, "localRepo", localRepo.toString());
    parameter(mojo, "targetRepo", targetRepo.toString());
    parameter(mojo, "propertiesPath", propertiesFile.toString());
    parameter(mojo, "exchangeUrl", "http://localhost/exchange/");
    return parameter(mojo, "toolingCachePath", dir.resolve("cache").toString());
  }

  private static void plugin(Path repository, String gav) throws Exception {
    String[] parts = gav.split(":");
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(jar)) {
      // The group keeps its dots in this entry path, for example
      // META-INF/maven/org.ext/conn/pom.xml.
      zip.putNextEntry(new ZipEntry("META-INF/maven/" + parts[0] + "/" + parts[1] + "/pom.xml"));
      zip.write(POM.getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    // The jar is written as artifactId-version-mule-plugin.jar, for example
    // org/ext/conn/1.0/conn-1.0-mule-plugin.jar.
    artifact(repository, gav, "-mule-plugin.jar", jar.toByteArray());
  }
}
