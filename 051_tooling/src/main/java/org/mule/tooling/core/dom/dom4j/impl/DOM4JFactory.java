/*
 * Wraps dom4j documents, elements, attributes, attribute lists, child element lists and content
 * nodes. The wrapper classes call back into it whenever they return a related node, such as a
 * parent or an iterated attribute.
 */
package org.mule.tooling.core.dom.dom4j.impl;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Comment;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;

public final class DOM4JFactory {

  /**
   * Has only static factory methods, so it is never instantiated.
   */
  private DOM4JFactory() {
  }

  public static IDocumentWrapper wrapDocument(Document document) {
    return new DocumentWrapperDOM4J(document);
  }

  public static IElementWrapper wrapElement(Element element) {
    // A null element gives null instead of a wrapper, so a missing root or parent passes through
    // as null.
    return element != null ? new ElementWrapperDOM4J(element) : null;
  }

  public static INodeListWrapper<IElementWrapper> wrapChildren(Element element, List<Element> elements) {
    return new NodeListWrapperDOM4J(element, elements);
  }

  public static INodeListWrapper<INodeWrapper> wrapChildNodes(Element element, List<Node> content) {
    // Always throws, so child node lists are not available for dom4j elements.
    throw new NotImplementedException("Should implement if we plan to keep compatibility with dom4j");
  }

  public static IAttributeListWrapper wrapAttributes(Element element, List<Attribute> attributes) {
    return new AttributeListWrapperDOM4J(element, attributes);
  }

  public static IAttributeWrapper wrapAttribute(Attribute attribute) {
    return attribute != null ? new AttributeWrapperDOM4J(attribute) : null;
  }

  /**
   * The CDATA, Text and Comment overloads are chosen by static type and each produces a
   * BaseNodeWrapperDOM4J. Unlike the Element overload, none of them checks for null.
   */
  public static INodeWrapper wrapElement(CDATA cdata) {
    return new BaseNodeWrapperDOM4J(cdata);
  }

  public static INodeWrapper wrapElement(Text text) {
    return new BaseNodeWrapperDOM4J(text);
  }

  public static INodeWrapper wrapElement(Comment comment) {
    return new BaseNodeWrapperDOM4J(comment);
  }
}
