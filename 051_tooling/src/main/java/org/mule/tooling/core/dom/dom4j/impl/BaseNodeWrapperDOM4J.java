package org.mule.tooling.core.dom.dom4j.impl;

import javax.xml.namespace.QName;

import org.dom4j.Node;
import org.mule.tooling.core.dom.IElementWrapper;

/**
 * Wraps and provides implementation for the following DOM entities: {@link org.dom4j.CDATA},
 * {@link org.dom4j.Text} and {@link org.dom4j.Comment}. It basically implements a proxy to a dom4j
 * {@link Node}.
 * 
 */
public class BaseNodeWrapperDOM4J extends AbstractNodeWrapperDOM4J {

  /**
   * Accepts any dom4j node. DOM4JFactory only passes CDATA, Text and Comment nodes, which is why
   * the name methods below return null.
   */
  public BaseNodeWrapperDOM4J(Node node) {
    super(node);
  }

  /**
   * Returns the unqualified name of the node.
   * 
   * @return always null for content nodes.
   */
  @Override
  public String getName() {
    return null;
  }

  /**
   * Returns the fully qualified name, using the appropiate namespace.
   * 
   * @return always null for content nodes.
   */
  @Override
  public QName getQName() {
    return null;
  }

  /**
   * Returns the qualified name of this node.
   * 
   * @return always null for content nodes.
   */
  @Override
  public String getTagName() {
    return null;
  }

  /**
   * Returns the text value of a content (CDATA, text or comment node).
   * 
   * @return the content string
   */
  @Override
  public String getText() {
    return getNode().getText();
  }

  /**
   * Returns the element that contains this node.
   * 
   * @return the element which is this node's parent.
   */
  @Override
  public IElementWrapper getParent() {
    // Returns null for a detached node, such as one from createText that has not been added yet.
    return DOM4JFactory.wrapElement(getNode().getParent());
  }
}
