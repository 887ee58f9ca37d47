/*
 * Groups an element's ElementWrapperW3C children into a sorted map keyed by each child's XML order
 * value; other child types are skipped.
 */
package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.utils.collection.ListView;

public class W3CUtils {

  private W3CUtils() {}

  public static NavigableMap<Integer, List<ElementWrapperW3C>> getChildElementsByXmlOrder(ElementWrapperW3C element) {
    NavigableMap<Integer, List<ElementWrapperW3C>> childrenByXmlOrder = new TreeMap<>();
    element.getChildElements().forEach(childElement -> {
      if(childElement instanceof ElementWrapperW3C) {
        List<ElementWrapperW3C> singleList = new ArrayList<>();
        ElementWrapperW3C childElementW3C = ((ElementWrapperW3C)childElement);
        singleList.add(childElementW3C);
        // The first child with a given order stores its one-element list. Later children with the
        // same order are combined with the existing value through ListView.of.
        childrenByXmlOrder.merge(childElementW3C.getXmlOrder(), singleList, ListView::of);
      }
    });
    return childrenByXmlOrder;
  }
}
