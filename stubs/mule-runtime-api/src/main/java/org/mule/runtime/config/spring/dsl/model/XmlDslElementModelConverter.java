// Stand-in for outside code: org.mule.runtime.config.spring.dsl.model.XmlDslElementModelConverter, with the members its callers use.
package org.mule.runtime.config.spring.dsl.model;

import org.mule.runtime.config.spring.dsl.model.DslElementModelFactory.DslElementModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Writes DSL elements as XML elements of a document. */
public class XmlDslElementModelConverter {

  private final Document document;

  private XmlDslElementModelConverter(Document document) {
    this.document = document;
  }

  public static XmlDslElementModelConverter getDefault(Document document) {
    return new XmlDslElementModelConverter(document);
  }

  public Element asXml(DslElementModel model) {
    Element element = document.createElementNS(model.getNamespace(), model.getPrefix() + ":" + model.getName());
    model.getAttributes().forEach(element::setAttribute);
    return element;
  }
}
