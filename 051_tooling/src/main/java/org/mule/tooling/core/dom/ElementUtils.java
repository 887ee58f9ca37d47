package org.mule.tooling.core.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * W3C DOM helpers for the editors XML readers.
 */
public class ElementUtils {

  /**
   * The element nodes of the list, in document order; text, comment and other nodes are left out.
   */
  public static List<Element> toElemList(NodeList nodes) {
    List<Element> elements = new ArrayList<Element>();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        elements.add((Element) node);
      }
    }
    return elements;
  }
}
