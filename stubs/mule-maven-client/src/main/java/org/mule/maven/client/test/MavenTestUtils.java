// Stand-in for outside code: org.mule.maven.client.test.MavenTestUtils, with the members its callers use.
package org.mule.maven.client.test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a project's pom: the finder gives either a project folder (its pom.xml is read) or a jar (the pom Maven packs under
 * META-INF/maven is read).
 */
public class MavenTestUtils {

  private MavenTestUtils() {}

  /** @return the value of the pom's property of that name, or null when the pom declares none. */
  public static String getMavenProperty(String propertyName, Supplier<File> pomFolderFinder) {
    Element properties = child(readPom(pomFolderFinder.get()), "properties");
    return properties == null ? null : text(child(properties, propertyName));
  }

  /** @return the project's version, or its parent's when the project declares none. */
  public static String getMavenProjectVersion(Supplier<File> pomFolderFinder) {
    Element project = readPom(pomFolderFinder.get());
    String version = text(child(project, "version"));
    if (version == null) {
      Element parent = child(project, "parent");
      version = parent == null ? null : text(child(parent, "version"));
    }
    if (version == null) {
      throw new IllegalStateException("The pom found from " + pomFolderFinder.get() + " declares no version");
    }
    return version;
  }

  private static Element readPom(File location) {
    try {
      if (location.isDirectory()) {
        return parse(new File(location, "pom.xml").toURI().toURL().openStream());
      }
      try (JarFile jar = new JarFile(location)) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
          JarEntry entry = entries.nextElement();
          if (entry.getName().startsWith("META-INF/maven/") && entry.getName().endsWith("/pom.xml")) {
            return parse(jar.getInputStream(entry));
          }
        }
      }
      throw new IllegalStateException("No pom found in " + location);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the pom of " + location, e);
    }
  }

  private static Element parse(InputStream pom) throws IOException {
    try (InputStream in = pom) {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  private static Element child(Element element, String name) {
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && name.equals(node.getNodeName())) {
        return (Element) node;
      }
    }
    return null;
  }

  private static String text(Element element) {
    return element == null ? null : element.getTextContent().trim();
  }
}
