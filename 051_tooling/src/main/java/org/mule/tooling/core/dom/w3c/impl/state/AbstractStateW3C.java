package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAfter;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAt;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertBefore;

/**
 * Shared base for element states that need to turn an add action into one that keeps children
 * sorted by XML order.
 */
public abstract class AbstractStateW3C {

  /**
   * Gets an ordered insert action in node.
   * 
   * @param element element to get the ordered insert action for
   * @param child child to insert
   * @param currentAction The original action
   * @param insertBeforeDefaultOrder Whether to insert the node first when the existing children only have the default order
   * @return The new ordered action
   */
  protected IAddChildAction getOrderedAction(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IAddChildAction currentAction, boolean insertBeforeDefaultOrder) {
    // Non-element children, and elements without a valid XML order, keep the action they came
    // with.
    if (child instanceof ElementWrapperW3C) {
      ElementWrapperW3C childElement = (ElementWrapperW3C) child;

      if (IXmlOrder.isValidXmlOrder(childElement.getXmlOrder())) {
        NavigableMap<Integer, List<ElementWrapperW3C>> childrenWithXmlOrder = W3CUtils.getChildElementsByXmlOrder(element);
        // higherEntry finds the smallest order strictly above the child's. With children ordered 1
        // and 3, a child of order 2 goes before the first element of order 3.
        Map.Entry<Integer, List<ElementWrapperW3C>> higherEntry = childrenWithXmlOrder.higherEntry(childElement.getXmlOrder());
        boolean childrenExist = !childrenWithXmlOrder.isEmpty();
        Integer highestOrder = -1;
        if (childrenExist) {
          highestOrder = childrenWithXmlOrder.lastKey();
        }

        if (higherEntry != null) {
          currentAction = new InsertBefore(element, child, higherEntry.getValue().get(0), element.getSchemaLocationLookup());
        } else if (insertBeforeDefaultOrder && childrenExist && Integer.valueOf(-1).equals(highestOrder)) {
          currentAction = new InsertAt(element, 0, child, element.getSchemaLocationLookup());
        } else if (childrenExist) {
          List<ElementWrapperW3C> highestElements = childrenWithXmlOrder.get(highestOrder);
          currentAction = new InsertAfter(element, child, highestElements.get(highestElements.size() - 1), element.getSchemaLocationLookup());
        }
      }
    }

    return currentAction;
  }
}
