/*
 * Keeps an element that is present in the document. Attribute and child additions are applied to
 * the DOM at once, and each added child element is linked to it. A delete is applied directly; if
 * the element is then no longer to be shown, its remaining children move up into its parent at its
 * position and the element is removed. transition picks the next state from the children moved
 * out, or from the current child count compared with the configured minimum.
 */
package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CFactory;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;
import org.w3c.dom.Element;

public class LinkedStateW3C extends AbstractStateW3C implements IElementState {

  /**
   * DOM node of the parent, wrapped again as a linked element when transition builds a pending
   * state.
   */
  private Element parentNode;
  /**
   * Null until a delete removes this element and moves its children out; transition then hands
   * this list to the pending state.
   */
  private List<INodeWrapper> reparentedElements;

  public LinkedStateW3C(Element parentNode) {
    this.parentNode = parentNode;
  }

  @Override
  public int getChildElementsSize(ElementWrapperW3C element) {
    return element.getChildElements().size();
  }

  @Override
  public INodeListWrapper<IElementWrapper> getChildElements(ElementWrapperW3C elementWrapperW3C) {
    return W3CFactory.wrapChildElements(elementWrapperW3C.getNode().getChildNodes(), elementWrapperW3C.getSchemaLocationLookup());
  }

  @Override
  public void handleAttributeRequest(ElementWrapperW3C elementWrapperW3C, IAddAttributeAction addAttributeAction) {
    // Add the attribute and its namespace right away
    boolean added = addAttributeAction.addAttribute();
    if (added) {
      addAttributeAction.addNamespace();
    }
  }

  @Override
  public void handleAddRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IAddChildAction addAction) {
    // Passing true means that when every existing child has the default order -1, the new ordered
    // child goes to index 0 rather than after the last child.
    addAction = getOrderedAction(element, child, addAction, true);
    addAction.apply(element);
    if (child instanceof ElementWrapperW3C) {
      ElementWrapperW3C childWrapperW3c = (ElementWrapperW3C) child;
      childWrapperW3c.link(element);
    }
  }

  @Override
  public IElementState transition(ElementWrapperW3C parent, ElementWrapperW3C element) {
    ElementWrapperW3C parentWrapper = (ElementWrapperW3C) W3CFactory.wrapLinkedElement(parentNode, element.getSchemaLocationLookup());
    IElementState newState;
    // Children moved out by a delete take precedence over counting the DOM children.
    if (reparentedElements != null) {
      newState = PendingLinkageStateW3C.createWithElements(parentWrapper, element, reparentedElements);
    } else {
      int childElementsCount = W3CFactory.wrapChildElements(element.getNode().getChildNodes(), element.getSchemaLocationLookup()).size();
      // Example: with a minimum of 2 and one child element left in the node, the element waits in
      // the pending state until another child arrives.
      if (childElementsCount < element.getConfiguration().getMinimumChildElementsToShow()) {
        newState = PendingLinkageStateW3C.create(parentWrapper, element);
      } else {
        newState = new UnlinkedStateW3C();
      }
    }
    return newState;
  }

  @Override
  public void handleDeleteRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IDeleteAction deleteAction) {
    deleteAction.apply(element);
    if (child instanceof ElementWrapperW3C) {
      ElementWrapperW3C childWrapperW3c = (ElementWrapperW3C) child;
      childWrapperW3c.unlink();
    }
    // The check runs after the delete and unlink, so it sees the reduced set of children.
    if (!element.shouldShowElement()) {
      // If we just deleted an element that should not be shown, unlink it, and change it's children parent, removing the element
      // from the document
      ElementWrapperW3C parent = (ElementWrapperW3C) element.getParent();
      // Reparent the children's element, so the elements get actually deleted from the document
      if (getChildElementsSize(element) > 0) {
        reparentedElements = reparentChildElements(element, parent);
      }
      removeChild(parent, element);

    }
  }

  private List<INodeWrapper> reparentChildElements(ElementWrapperW3C source, IElementWrapper destination) {
    // Children are inserted where source sits in destination, keeping their order; with source at
    // index 2 and children a and b, a lands at 2 and b at 3.
    int indexToAddChildren = destination.getChildElements().indexOf(source);
    INodeListWrapper<IElementWrapper> childElements = source.getChildElements();
    List<INodeWrapper> elementsToReparent = new ArrayList<INodeWrapper>(childElements.size());
    for (IElementWrapper childElement : childElements) {
      removeChild(source, childElement);
      destination.add(indexToAddChildren, childElement);
      elementsToReparent.add(childElement);
      indexToAddChildren++;
    }
    return elementsToReparent;
  }

  private void removeChild(ElementWrapperW3C source, IElementWrapper childElement) {
    ElementWrapperW3C childElementW3c = (ElementWrapperW3C) childElement;
    // Removes the DOM node and also drops the wrapper's link, so the child is no longer tracked
    // under source.
    W3CNodeUtils.removeChild(source.getNode(), childElementW3c);
    childElementW3c.unlink();
  }

  @Override
  public boolean isLinked() {
    return true;
  }

  @Override
  public IElementWrapper getLinkedElement(ElementWrapperW3C elementWrapperW3C) {
    return elementWrapperW3C;
  }
}
