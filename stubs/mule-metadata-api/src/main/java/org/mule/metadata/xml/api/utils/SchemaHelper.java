// Stand-in for outside code: org.mule.metadata.xml.api.utils.SchemaHelper, with the members its callers use.
package org.mule.metadata.xml.api.utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.metadata.xml.api.schema.SchemaFetcher.XsdDependency;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Helpers over XML schema files. */
public final class SchemaHelper {

  private static final String[] REFERENCES = {"import", "include", "redefine"};

  private SchemaHelper() {
  }

  /**
   * The schemas the file imports, includes or redefines, directly or through other local schemas,
   * each once, resolved against the schema that names it. Remote schemas are listed, not read.
   */
  public static List<XsdDependency> getDependencies(File schema) {
    Set<XsdDependency> found = new LinkedHashSet<>();
    Set<String> read = new LinkedHashSet<>();
    Deque<URL> pending = new ArrayDeque<>();
    try {
      URL root = schema.toURI().toURL();
      pending.add(root);
      read.add(root.toString());
      while (!pending.isEmpty()) {
        URL current = pending.poll();
        for (URL dependency : referencedSchemas(current)) {
          found.add(new XsdDependency(dependency));
          if ("file".equals(dependency.getProtocol()) && new File(dependency.toURI()).isFile()
              && read.add(dependency.toString())) {
            pending.add(dependency);
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read the schema " + schema, e);
    }
    return new ArrayList<>(found);
  }

  private static List<URL> referencedSchemas(URL schema) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    List<URL> result = new ArrayList<>();
    Element root = factory.newDocumentBuilder().parse(schema.toString()).getDocumentElement();
    for (String reference : REFERENCES) {
      NodeList elements = root.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, reference);
      for (int i = 0; i < elements.getLength(); i++) {
        String location = ((Element) elements.item(i)).getAttribute("schemaLocation");
        if (!location.isEmpty()) {
          result.add(new URL(schema, location));
        }
      }
    }
    return result;
  }
}
