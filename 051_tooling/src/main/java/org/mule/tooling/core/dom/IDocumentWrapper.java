package org.mule.tooling.core.dom;

import javax.xml.namespace.QName;

/**
 * Wrapper interface for a {@link org.dom4j.Document} dom4j document.
 * 
 */
public interface IDocumentWrapper {

  /**
   * Adds a node to the document.
   * 
   * @param element
   *            the node to be added.
   */
  void add(INodeWrapper element);

  /**
   * Returns the default namespace for this document.
   * 
   * @return the document default namespace URI.
   */
  String getDefaultNamespaceURI();

  /**
   * Returns the root of the document.
   * 
   * @return the root element of the document, or <code>null</code> if there is
   *         no root element.
   */
  IElementWrapper getRootElement();

  /**
   * Creates a new text node.
   * 
   * @param data
   *            the character data for the text element
   * @return the node created
   */
  INodeWrapper createText(String data);

  /**
   * Same as createText, but produces a CDATA node. In the dom4j implementation the node comes back
   * detached. It only becomes part of the tree once it is added to an element or the document.
   */
  INodeWrapper createCDATA(String data);

  /**
   * Creates an element node.
   * 
   * @param qName
   *            the name of the element
   * @return the new element node
   */
  IElementWrapper createElement(QName qName);

  /**
   * Creates a Comment node.
   * 
   * @param comment
   *            the string to create the comment with
   * @return the new comment node
   */
  INodeWrapper createComment(String comment);
}
