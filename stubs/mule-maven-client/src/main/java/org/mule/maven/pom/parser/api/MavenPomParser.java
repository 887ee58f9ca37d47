// Stand-in for outside code: org.mule.maven.pom.parser.api.MavenPomParser, with the members its callers use.
package org.mule.maven.pom.parser.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.maven.pom.parser.api.model.MavenPomModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the pom of a project: its pom.xml, or for an expanded artifact the one packed under META-INF/maven.
 */
public class MavenPomParser {

  private final Path projectPath;

  public MavenPomParser(Path projectPath) {
    this.projectPath = projectPath;
  }

  public MavenPomModel getModel() {
    File pom = findPom().orElseThrow(() -> new BundleDescriptorCreationException("No pom.xml found in " + projectPath));
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element project = factory.newDocumentBuilder().parse(pom).getDocumentElement();
      String packaging = childText(project, "packaging");
      return () -> packaging == null ? "jar" : packaging;
    } catch (Exception e) {
      throw new BundleDescriptorCreationException("Couldn't read " + pom, e);
    }
  }

  private Optional<File> findPom() {
    File rootPom = projectPath.resolve("pom.xml").toFile();
    if (rootPom.isFile()) {
      return Optional.of(rootPom);
    }
    Path packed = projectPath.resolve("META-INF").resolve("maven");
    if (!Files.isDirectory(packed)) {
      return Optional.empty();
    }
    try (Stream<Path> files = Files.walk(packed)) {
      return files.filter(file -> file.getFileName().toString().equals("pom.xml")).map(Path::toFile).findFirst();
    } catch (IOException e) {
      throw new BundleDescriptorCreationException("Couldn't look for the pom in " + packed, e);
    }
  }

  private static String childText(Element element, String name) {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && name.equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName())) {
        return child.getTextContent().trim();
      }
    }
    return null;
  }
}
