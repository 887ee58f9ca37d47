/*
 * Holds the dom4j node that every dom4j wrapper proxies, and provides the node type lookup and
 * value setter that all of them share.
 */
package org.mule.tooling.core.dom.dom4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Node;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.NodeType;

/**
 * Base class for any node wrapper.
 * 
 */
public abstract class AbstractNodeWrapperDOM4J implements INodeWrapper {

  /**
   * Five entries with load factor 1 fill the map without a resize. The keys are the W3C node type
   * codes, which dom4j's getNodeType also returns.
   */
  private static final Map<Short, NodeType> typesMap = new HashMap<Short, NodeType>(5, 1);
  static {
    typesMap.put(org.w3c.dom.Node.ELEMENT_NODE, NodeType.ELEMENT);
    typesMap.put(org.w3c.dom.Node.ATTRIBUTE_NODE, NodeType.ATTRIBUTE);
    typesMap.put(org.w3c.dom.Node.TEXT_NODE, NodeType.TEXT);
    typesMap.put(org.w3c.dom.Node.CDATA_SECTION_NODE, NodeType.CDATA);
    typesMap.put(org.w3c.dom.Node.COMMENT_NODE, NodeType.COMMENT);
  }

  private Node node;

  public AbstractNodeWrapperDOM4J(Node node) {
    this.node = node;
  }

  public Node getNode() {
    return this.node;
  }

  /**
   * It is the node type (COMMENT, CDATA, TEXT, ATTRIBUTE, ELEMENT)
   * 
   * @return the type of node
   */
  @Override
  public NodeType getNodeType() {
    // Any other node type, such as a document or processing instruction, maps to null.
    return typesMap.get(getNode().getNodeType());
  }

  @Override
  public void setNodeValue(String value) {
    getNode().setText(value);
  }
}
