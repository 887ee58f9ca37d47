package org.mule.tooling.metadata.utils;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * XML schemas compiled into the type system that the metadata of an XML format is made from.
 */
public final class XmlSchemaUtils {

  private XmlSchemaUtils() {}

  /** The schemas are compiled together, so one may refer to another's types; one that does not compile fails. */
  public static SchemaTypeSystem getSchemaTypeSystem(URL[] schemas) throws XmlException, IOException {
    XmlOptions options = new XmlOptions();
    options.setCompileNoUpaRule();
    XmlObject[] parsed = new XmlObject[schemas.length];
    for (int i = 0; i < schemas.length; i++) {
      parsed[i] = XmlObject.Factory.parse(schemas[i], new XmlOptions().setLoadLineNumbers());
    }
    return XmlBeans.compileXsd(parsed, XmlBeans.getBuiltinTypeSystem(), options);
  }

  /** Schema texts compiled together, as the files of {@link #getSchemaTypeSystem(URL[])} are. */
  public static SchemaTypeSystem getSchemaTypeSystem(List<String> schemas) throws XmlException {
    XmlOptions options = new XmlOptions();
    options.setCompileNoUpaRule();
    XmlObject[] parsed = new XmlObject[schemas.size()];
    for (int i = 0; i < parsed.length; i++) {
      parsed[i] = XmlObject.Factory.parse(schemas.get(i), new XmlOptions().setLoadLineNumbers());
    }
    return XmlBeans.compileXsd(parsed, XmlBeans.getBuiltinTypeSystem(), options);
  }

  /**
   * The root element of documents of those schemas: the example's root element when there is an example, else the
   * schemas' first global element; null when neither can be read.
   */
  public static QName getXmlSchemaRootElement(List<String> schemas, String example) {
    try {
      if (example != null && !example.trim().isEmpty()) {
        return rootOf(XmlObject.Factory.parse(example));
      }
      SchemaGlobalElement[] elements = getSchemaTypeSystem(schemas).globalElements();
      return elements.length > 0 ? elements[0].getName() : null;
    } catch (XmlException e) {
      return null;
    }
  }

  private static QName rootOf(XmlObject document) {
    org.w3c.dom.Node root = document.getDomNode().getFirstChild();
    while (root != null && root.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
      root = root.getNextSibling();
    }
    return root == null ? null : new QName(root.getNamespaceURI() == null ? "" : root.getNamespaceURI(), root.getLocalName());
  }
}
