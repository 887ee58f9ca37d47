/*
 * Tracks an element that is not yet in the document because it has fewer children than its
 * configuration requires. Its new children are recorded here and handed to the parent's state,
 * which adds them to the parent; attributes are set at once but their namespaces are held back.
 * When an add reaches the minimum, the element is inserted into its parent, the recorded children
 * move under it, the held namespaces are added and the new child is applied to it. Deletes are
 * accepted only for recorded children and go to the parent's state.
 */
package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.IConfigurableElementW3C;
import org.mule.tooling.core.dom.w3c.impl.NodeListW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CFactory;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;
import org.w3c.dom.Element;

public class PendingLinkageStateW3C implements IElementState {

  private ElementWrapperW3C parent;
  private ElementWrapperW3C element;
  /**
   * Attribute actions whose attribute was added but whose addNamespace call waits until the
   * element is linked in handleAddRequest.
   */
  private List<IAddAttributeAction> deferredAttributeActions;
  /**
   * Children held in the parent on this element's behalf, in the order they were added; its size
   * is the reported child count.
   */
  private List<INodeWrapper> elementsToReparent;

  PendingLinkageStateW3C(ElementWrapperW3C parent, ElementWrapperW3C element, List<IAddAttributeAction> deferredAttributeActions, List<INodeWrapper> elementsToReparent) {
    this.parent = parent;
    this.element = element;
    this.deferredAttributeActions = deferredAttributeActions;
    this.elementsToReparent = elementsToReparent;
  }

  public static PendingLinkageStateW3C create(ElementWrapperW3C parent, ElementWrapperW3C element) {
    // Both lists start empty; if the threshold is reached while the list is still empty,
    // linkToParent places the element by configuration or XML order.
    return new PendingLinkageStateW3C(parent, element, new ArrayList<IAddAttributeAction>(), new ArrayList<INodeWrapper>());
  }

  public static PendingLinkageStateW3C createWithElements(ElementWrapperW3C parent, ElementWrapperW3C element, List<INodeWrapper> elementsToReparent) {
    return new PendingLinkageStateW3C(parent, element, new ArrayList<IAddAttributeAction>(), elementsToReparent);
  }

  @Override
  public int getChildElementsSize(ElementWrapperW3C element) {
    return elementsToReparent.size();
  }

  @Override
  public INodeListWrapper<IElementWrapper> getChildElements(ElementWrapperW3C elementWrapperW3C) {
    List<Element> w3cElements = new ArrayList<Element>(elementsToReparent.size());
    for (INodeWrapper child : elementsToReparent) {
      // Entries that are not element wrappers are counted by getChildElementsSize but left out of
      // this list.
      if (child instanceof ElementWrapperW3C) {
        w3cElements.add(((ElementWrapperW3C) child).getNode());
      }
    }
    return W3CFactory.wrapChildElements(new NodeListW3C(w3cElements), elementWrapperW3C.getSchemaLocationLookup());
  }

  @Override
  public void handleAttributeRequest(ElementWrapperW3C elementWrapperW3C, IAddAttributeAction addAttributeAction) {
    // Add the attribute now and defer the namespace add
    boolean added = addAttributeAction.addAttribute();
    if (added) {
      deferredAttributeActions.add(addAttributeAction);
    }
  }

  @Override
  public void handleAddRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IAddChildAction addAction) {
    // Keep delegating to the parent until the element has enough children to be shown, then link it
    boolean shouldDelegateToParent = element.getConfiguration().getMinimumChildElementsToShow() > elementsToReparent.size() + 1;
    if (!shouldDelegateToParent) {
      // The element must be in the parent before the recorded children can move into it and before
      // the current add is applied to it.
      linkToParent();
      // Reparent the elements
      for (INodeWrapper elementToReparent : elementsToReparent) {
        reparent(elementToReparent, element);
      }

      // Add the namespaces of the deferred attributes
      for (IAddAttributeAction deferredAddAction : deferredAttributeActions) {
        deferredAddAction.addNamespace();
      }

      // Apply the current add action
      addAction.apply(element);
      if (child instanceof ElementWrapperW3C) {
        ElementWrapperW3C childWrapperW3c = (ElementWrapperW3C) child;
        childWrapperW3c.link(element);
      }
    } else {
      // Recorded before delegating, so the child is tracked even though the parent's state
      // performs the insert.
      elementsToReparent.add(child);
      parent.getState().handleAddRequest(parent, child, addAction);
    }
  }

  private void linkToParent() {
    // Empty only when the threshold is reached with no recorded child, for example a minimum of
    // one, or after every recorded child was deleted.
    if (elementsToReparent.isEmpty()) {
      // Set the insertion index to the element's parent
      IConfigurableElementW3C configuration = element.getConfiguration();
      IElementWrapper beforeElement = configuration.getNextLinkedElement();
      if (beforeElement != null) {
        W3CNodeUtils.insertBefore(parent.getNode(), element, (AbstractNodeWrapperW3C) beforeElement);
      } else if (IXmlOrder.isValidXmlOrder(element.getXmlOrder())) {

        NavigableMap<Integer, List<ElementWrapperW3C>> childrenWithXmlOrder = W3CUtils.getChildElementsByXmlOrder(parent);
        Map.Entry<Integer, List<ElementWrapperW3C>> higherEntry = childrenWithXmlOrder.higherEntry(element.getXmlOrder());

        if (higherEntry != null) {
          W3CNodeUtils.insertBefore(parent.getNode(), element, higherEntry.getValue().get(0));
        } else {
          W3CNodeUtils.appendChild(parent.getNode(), element);
        }
      } else {
        // Insert last parent element
        W3CNodeUtils.appendChild(parent.getNode(), element);
      }
    } else {
      // Insert the element before the first element to reparent
      int insertionIndexForParent = parent.getChildElements().indexOf((IElementWrapper) elementsToReparent.get(0));
      IElementWrapper beforeElement = parent.getChildElements().get(insertionIndexForParent);
      W3CNodeUtils.insertBefore(parent.getNode(), element, (AbstractNodeWrapperW3C) beforeElement);
    }
    // Add the namespace if needed
    W3CNodeUtils.addNamespace(((ElementWrapperW3C) element.getDocument().getRootElement()).getNode(), element.getQName(), element.getSchemaLocationLookup());
    element.link(parent);
  }

  private void reparent(INodeWrapper elementToReparent, ElementWrapperW3C newParent) {
    IElementWrapper oldParent = elementToReparent.getParent();
    // The child is detached through its old parent's wrapper before its DOM node is appended, so
    // children end up under newParent in recorded order.
    oldParent.removeChild(elementToReparent);
    W3CNodeUtils.appendChild(newParent.getNode(), (AbstractNodeWrapperW3C) elementToReparent);
    if (elementToReparent instanceof ElementWrapperW3C) {
      ((ElementWrapperW3C) elementToReparent).link(newParent);
    }
  }

  @Override
  public void handleDeleteRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IDeleteAction deleteAction) {
    // Only recorded children sit in the parent on this element's behalf; any other child was never
    // added through this state.
    if (elementsToReparent.contains(child)) {
      parent.getState().handleDeleteRequest(parent, child, deleteAction);
      elementsToReparent.remove(child);
    } else {
      throw new IllegalArgumentException("element " + child + " not handled by node pending linkage " + element);
    }

  }

  @Override
  public IElementState transition(ElementWrapperW3C parent, ElementWrapperW3C element) {
    // Always moves to the linked state, keeping the given parent's DOM node.
    return new LinkedStateW3C(parent.getNode());
  }

  @Override
  public boolean isLinked() {
    return false;
  }

  @Override
  public IElementWrapper getLinkedElement(ElementWrapperW3C elementWrapperW3C) {
    return null;
  }

}
