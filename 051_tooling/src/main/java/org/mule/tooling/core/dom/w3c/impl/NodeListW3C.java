package org.mule.tooling.core.dom.w3c.impl;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM node list over a list of nodes (e.g. the chosen children of an element).
 */
public class NodeListW3C implements NodeList {

  private final List<? extends Node> nodes;

  public NodeListW3C(List<? extends Node> nodes) {
    this.nodes = nodes;
  }

  @Override
  public Node item(int index) {
    return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
  }

  @Override
  public int getLength() {
    return nodes.size();
  }
}
