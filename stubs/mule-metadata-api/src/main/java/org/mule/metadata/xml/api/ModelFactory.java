// Stand-in for outside code: org.mule.metadata.xml.api.ModelFactory, with the members its callers use.
package org.mule.metadata.xml.api;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The XML model an XmlTypeLoader reads its types from; here, an example document. */
public class ModelFactory {

  private final Element example;

  private ModelFactory(Element example) {
    this.example = example;
  }

  /** A model whose types are those the given example XML shows. */
  public static ModelFactory fromExample(String exampleXml) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return new ModelFactory(factory.newDocumentBuilder().parse(new InputSource(new StringReader(exampleXml)))
          .getDocumentElement());
    } catch (Exception e) {
      throw new IllegalArgumentException("The example is not well-formed XML", e);
    }
  }

  Element getExample() {
    return example;
  }
}
