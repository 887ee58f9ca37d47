/*
 * Turns W3C DOM nodes (documents, elements, comments, text, CDATA, node lists and attribute maps)
 * into the tooling's wrapper interfaces. Every node and list wrapper receives the schema location
 * lookup, while attribute wrappers receive their owning element wrapper instead. wrapLinkedElement
 * builds a LinkedStateW3C from the node's current parent, so the wrapper starts out tied to where
 * the node sits in the tree.
 */
package org.mule.tooling.core.dom.w3c.impl;

import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.state.IElementState;
import org.mule.tooling.core.dom.w3c.impl.state.LinkedStateW3C;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class W3CFactory {

  private W3CFactory() {
    // This class must not be instantiated
  }

  public static IDocumentWrapper wrapDocument(Document document, ISchemaLocationLookup schemaLocationLookup) {
    return new DocumentWrapperW3C(document, schemaLocationLookup);
  }

  public static IElementWrapper wrapLinkedElement(Node element, ISchemaLocationLookup schemaLocationLookup) {
    Node parentNode = element.getParentNode();
    // The parent is null when the node hangs directly under the Document or has no parent at all;
    // LinkedStateW3C then receives null.
    Element parentElement = parentNode instanceof Element ? (Element) parentNode : null;

    if (element instanceof Comment) {
      return new CommentWrapperW3C((Comment)element, schemaLocationLookup,new LinkedStateW3C(parentElement));
    }

    // Any node that is not a Comment is cast to Element, so passing a Text or CDATA node here
    // throws ClassCastException.
    return wrapElement((Element) element, schemaLocationLookup, new LinkedStateW3C(parentElement));
  }

  public static IElementWrapper wrapElement(Element newElement, ISchemaLocationLookup schemaLocationLookup,
      IElementState state) {
    return new ElementWrapperW3C(newElement, schemaLocationLookup, state);
  }

  /**
   * Text nodes get the plain base wrapper rather than an element wrapper, even though this
   * overload shares the wrapElement name.
   */
  public static INodeWrapper wrapElement(Text textNode, ISchemaLocationLookup schemaLocationLookup) {
    return new BaseNodeWrapperW3C(textNode, schemaLocationLookup);
  }

  public static INodeWrapper wrapElement(CDATASection element, ISchemaLocationLookup schemaLocationLookup) {
    return new CDATAWrapperW3C(element, schemaLocationLookup);
  }

  public static INodeListWrapper<IElementWrapper> wrapChildElements(NodeList nodeList,
      ISchemaLocationLookup schemaLocationLookup) {
    return new ElementListWrapperW3C(nodeList, schemaLocationLookup);
  }

  public static INodeListWrapper<INodeWrapper> wrapChildNodes(NodeList nodeList, ISchemaLocationLookup schemaLocationLookup) {
    return new NodeListWrapperW3C(nodeList, schemaLocationLookup);
  }

  public static IAttributeListWrapper wrapAttributes(NamedNodeMap attributes, IElementWrapper element) {
    // wrapAttributes passes true and wrapNamespaceAttributes passes false; that flag is the only
    // difference between the two.
    return new AttributeListWrapperW3C(attributes, element,true);
  }

  public static IAttributeWrapper wrapAttribute(Node attribute, IElementWrapper parent) {
    // A null attribute yields null, so the result of getAttributeNode can be passed in directly
    // and checked afterwards.
    return attribute != null ? new AttributeWrapperW3C(attribute, parent) : null;
  }

  /**
   * Unlike wrapLinkedElement, which builds a CommentWrapperW3C with linked state, this gives a
   * comment the plain base wrapper.
   */
  public static INodeWrapper wrapCommentNode(Comment commentNode, ISchemaLocationLookup schemaLocationLookup) {
    return new BaseNodeWrapperW3C(commentNode, schemaLocationLookup);
  }

  public static IAttributeListWrapper wrapNamespaceAttributes(NamedNodeMap attributes, IElementWrapper element) {
    return new AttributeListWrapperW3C(attributes, element,false);

  }


}
