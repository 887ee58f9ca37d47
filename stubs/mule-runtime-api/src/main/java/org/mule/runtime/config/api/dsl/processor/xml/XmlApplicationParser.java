// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.xml.XmlApplicationParser, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor.xml;

import java.util.List;
import java.util.Optional;

import org.mule.runtime.config.api.dsl.processor.ConfigLine;
import org.mule.runtime.dsl.api.xml.XmlNamespaceInfo;
import org.mule.runtime.dsl.api.xml.XmlNamespaceInfoProvider;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads configuration elements into config lines: each element by the prefix its namespace is known by (the core
 * namespace, and one no provider knows, as {@code mule}), with its attributes and child elements.
 */
public class XmlApplicationParser {

  private static final String CORE_PREFIX = "mule";

  private final List<XmlNamespaceInfoProvider> namespaceInfoProviders;

  public XmlApplicationParser(List<XmlNamespaceInfoProvider> namespaceInfoProviders) {
    this.namespaceInfoProviders = namespaceInfoProviders;
  }

  public Optional<ConfigLine> parse(Element element) {
    ConfigLine line = new ConfigLine(prefixOf(element.getNamespaceURI()),
                                     element.getLocalName() != null ? element.getLocalName() : element.getNodeName());
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);
      if (!"xmlns".equals(attribute.getPrefix()) && !"xmlns".equals(attribute.getName())) {
        line.getConfigAttributes().put(attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName(),
                                       attribute.getValue());
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        parse((Element) child).ifPresent(line.getChildren()::add);
      }
    }
    return Optional.of(line);
  }

  private String prefixOf(String namespaceUri) {
    if (namespaceUri == null) {
      return CORE_PREFIX;
    }
    return namespaceInfoProviders.stream().flatMap(provider -> provider.getXmlNamespacesInfo().stream())
        .filter(info -> namespaceUri.equals(info.getNamespaceUriPrefix())).map(XmlNamespaceInfo::getNamespace).findFirst()
        .orElse(CORE_PREFIX);
  }
}
