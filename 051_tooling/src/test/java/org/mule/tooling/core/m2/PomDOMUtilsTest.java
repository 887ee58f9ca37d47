/*
 * Exercises PomDOMUtils against a namespace-aware W3C DOM parse of a small POM holding three
 * dependencies, two of which share the coordinates g:a. The tests cover building a dependency
 * element from a Maven Dependency model and finding a dependency by group and artifact. They also
 * cover XPath lookup with a pom prefix bound to the POM namespace.
 */
package org.mule.tooling.core.m2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.model.Dependency;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class PomDOMUtilsTest {

  /**
   * Two entries share g:a with versions 1 and 3, so the search test can tell which match is
   * returned.
   */
  private static final String POM = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><dependencies>"
      + "<dependency><groupId>g</groupId><artifactId>a</artifactId><version>1</version></dependency>"
      + "<dependency><groupId>g</groupId><artifactId>b</artifactId><version>2</version></dependency>"
      + "<dependency><groupId>g</groupId><artifactId>a</artifactId><version>3</version></dependency>"
      + "</dependencies></project>";

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // getElementsByTagNameNS and the pom-prefixed XPath rely on namespace-aware parsing to match
    // the POM namespace.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void aCompileJarDependencyWritesOnlyItsCoordinates() throws Exception {
    Document doc = parse(POM);
    Dependency dependency = new Dependency();
    dependency.setGroupId("org.mule.connectors");
    dependency.setArtifactId("mule-http-connector");
    dependency.setVersion("1.9.0");
    dependency.setScope("compile");
    dependency.setClassifier("mule-plugin");

    // Compile scope is left out, and with no type set none appears; the classifier follows the
    // three coordinates.
    Node node = PomDOMUtils.createDomDependency(doc, dependency);
    StringBuilder names = new StringBuilder();
    // Walks the direct children in document order to check both which elements exist and their
    // order.
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      names.append(child.getNodeName()).append(' ');
    }
    assertEquals("groupId artifactId version classifier ", names.toString());
  }

  @Test
  void otherScopesTypesAndOptionalAreWritten() throws Exception {
    Document doc = parse(POM);
    Dependency dependency = new Dependency();
    dependency.setGroupId("g");
    dependency.setArtifactId("x");
    dependency.setVersion("1");
    dependency.setScope("test");
    dependency.setType("zip");
    dependency.setOptional(true);

    // A non-default scope, the type zip and optional true each produce their own child element
    // with that text.
    Element node = (Element) PomDOMUtils.createDomDependency(doc, dependency);
    assertEquals("test", node.getElementsByTagName("scope").item(0).getTextContent());
    assertEquals("zip", node.getElementsByTagName("type").item(0).getTextContent());
    assertEquals("true", node.getElementsByTagName("optional").item(0).getTextContent());
  }

  @Test
  void theLastMatchingDependencyIsFound() throws Exception {
    Document doc = parse(POM);
    // With two g:a entries the later one, version 3, is returned; coordinates with no match give
    // null.
    Node found = PomDOMUtils.findElementMatching(doc.getElementsByTagNameNS(PomDOMUtils.POM_NAMESPACE, "dependency"), "g", "a");
    assertEquals("3", ((Element) found).getElementsByTagNameNS(PomDOMUtils.POM_NAMESPACE, "version").item(0).getTextContent());
    assertNull(PomDOMUtils.findElementMatching(doc.getElementsByTagNameNS(PomDOMUtils.POM_NAMESPACE, "dependency"), "g", "zz"));
  }

  @Test
  void xpathUsesThePomPrefix() throws Exception {
    Document doc = parse(POM);
    // The pom prefix resolves to the POM namespace; a path that matches nothing gives null rather
    // than an exception.
    Node version = PomDOMUtils.find("/pom:project/pom:dependencies/pom:dependency[pom:artifactId='b']/pom:version", doc);
    assertNotNull(version);
    assertEquals("2", version.getTextContent());
    assertNull(PomDOMUtils.find("/pom:project/pom:build", doc));
  }
}
