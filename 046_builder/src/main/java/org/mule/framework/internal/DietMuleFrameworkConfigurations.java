/*
 * Indexes an artifact's configuration files by global element name. Each file is parsed as XML,
 * and each direct child of the root that has a name attribute, other than flow and sub-flow, maps
 * its name to the file. The constructor fills the index once from the artifact's config list;
 * dispose then removes names, and getConfigurations returns the live map.
 */
package org.mule.framework.internal;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The configurations (named global elements other than flows) of an artifact, by name, with the
 * file that declares each.
 */
public class DietMuleFrameworkConfigurations {

  /**
   * Keeps names in order of first insertion, file by file and then in document order.
   */
  private final Map<String, Path> configurations = new LinkedHashMap<>();

  public DietMuleFrameworkConfigurations(FrameworkDeployableArtifact frameworkDeployableArtifact) {
    configurations.putAll(readConfigurations(frameworkDeployableArtifact.getConfigs()));
  }

  public static Map<String, Path> readConfigurations(Collection<Path> configFiles) {
    Map<String, Path> found = new LinkedHashMap<>();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness makes getLocalName return the unprefixed name, so "flow" matches under
    // any prefix.
    factory.setNamespaceAware(true);
    for (Path configFile : configFiles) {
      try {
        Element root = factory.newDocumentBuilder().parse(configFile.toFile()).getDocumentElement();
        // Only the root's direct children are checked; named elements nested deeper are not read.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
          if (node instanceof Element) {
            Element element = (Element) node;
            String localName = element.getLocalName();
            if (element.hasAttribute("name") && !"flow".equals(localName) && !"sub-flow".equals(localName)) {
              // A name seen again, in the same or a later file, keeps its first position in the
              // map but points at the last file.
              found.put(element.getAttribute("name"), configFile);
            }
          }
        }
      } catch (Exception e) {
        // Any parse or I/O failure ends the whole read, and entries from files already read are
        // discarded with it.
        throw new IllegalArgumentException("Cannot read configuration file " + configFile, e);
      }
    }
    return found;
  }

  public Map<String, Path> getConfigurations() {
    return configurations;
  }

  /**
   * Drops the named configurations.
   */
  public void dispose(Collection<String> names) {
    // Removing through keySet drops those entries from the map itself; names not present are
    // ignored.
    configurations.keySet().removeAll(names);
  }
}
