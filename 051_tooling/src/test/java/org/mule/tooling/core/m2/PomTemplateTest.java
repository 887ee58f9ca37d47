/*
 * Renders the project pom templates from the classpath through the Velocity helper with a fixed
 * set of keys. The output is then parsed with Maven's model reader, which also shows it is a
 * well-formed POM. The extensions argument becomes the template's extensions list; the domain test
 * passes null for it.
 */
package org.mule.tooling.core.m2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.io.MuleResourceUtils;

/** The pom templates new projects get (MavenResourceUtils), rendered with the keys it passes. */
class PomTemplateTest {

  /**
   * The template path is resolved from the classpath root, and keys and values are passed as
   * alternating name and value arguments.
   */
  private static Model render(String template, List<?> extensions) throws Exception {
    StringWriter out = new StringWriter();
    // try-with-resources closes the template reader after rendering; output collects in a string
    // for parsing.
    try (Reader in = new InputStreamReader(PomTemplateTest.class.getResourceAsStream(template), StandardCharsets.UTF_8)) {
      MuleResourceUtils.executeVelocityTemplate(PomTemplateTest.class.getClassLoader(), in, out,
                                                "groupId", "com.example", "artifactId", "orders", "version", "1.0.0-SNAPSHOT",
                                                "muleMavenPluginVersion", "4.1.1", "EE", "false", "muleVersion", "4.6.0",
                                                "mavenFacadeId", "anypoint-exchange-v3", "mavenFacadeUrl",
                                                "https://maven.example.test/api/v3/maven", "extensions", extensions);
    }
    // MavenXpp3Reader throws on malformed XML, so a broken template fails the test here.
    return new MavenXpp3Reader().read(new StringReader(out.toString()));
  }

  @Test
  void anApplicationPomCarriesTheCoordinatesRuntimeAndPlugin() throws Exception {
    Model model = render("/templates/pom.xml.tmpl", List.of());
    // The coordinates come straight from the groupId, artifactId and version keys.
    assertEquals("com.example:orders:1.0.0-SNAPSHOT", model.getGroupId() + ":" + model.getArtifactId() + ":" + model.getVersion());
    assertEquals("mule-application", model.getPackaging());
    // muleVersion lands in the app.runtime property, muleMavenPluginVersion on the first build
    // plugin, and mavenFacadeUrl on the first repository.
    assertEquals("4.6.0", model.getProperties().getProperty("app.runtime"));
    assertEquals("4.1.1", model.getBuild().getPlugins().get(0).getVersion());
    assertEquals("https://maven.example.test/api/v3/maven", model.getRepositories().get(0).getUrl());
    // An empty extensions list yields no dependencies.
    assertEquals(0, model.getDependencies().size());
  }

  @Test
  void defaultExtensionsBecomeMulePluginDependencies() throws Exception {
    // Each extension is a map of coordinates and becomes one dependency, with the mule-plugin
    // classifier supplied by the template.
    Model model = render("/templates/pom.xml.tmpl",
                         List.of(Map.of("groupId", "org.mule.connectors", "artifactId", "mule-http-connector", "version", "1.9.0")));
    assertEquals(1, model.getDependencies().size());
    assertEquals("mule-http-connector", model.getDependencies().get(0).getArtifactId());
    assertEquals("mule-plugin", model.getDependencies().get(0).getClassifier());
  }

  @Test
  void aDomainPomIsAMuleDomain() throws Exception {
    // The domain template renders with a null extensions value and still parses, with domain
    // packaging.
    assertEquals("mule-domain", render("/templates/domain/pom.xml.tmpl", null).getPackaging());
  }
}
