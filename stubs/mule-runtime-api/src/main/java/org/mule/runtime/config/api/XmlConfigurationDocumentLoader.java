// Stand-in for outside code: org.mule.runtime.config.api.XmlConfigurationDocumentLoader, with the members its callers use.
package org.mule.runtime.config.api;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Reads configuration files into namespace-aware documents (this loader does not validate against schemas). */
public class XmlConfigurationDocumentLoader {

  public static XmlConfigurationDocumentLoader noValidationDocumentLoader() {
    return new XmlConfigurationDocumentLoader();
  }

  public Document loadDocument(String name, InputStream inputStream) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(inputStream, name);
    } catch (Exception e) {
      throw new IllegalArgumentException("Couldn't read the configuration " + name, e);
    }
  }
}
