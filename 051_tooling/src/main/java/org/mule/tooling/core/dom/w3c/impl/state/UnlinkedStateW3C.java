/*
 * Holds an element that is not attached yet: child additions are queued, and attribute values are
 * set at once with their namespaces held back. transition replays the queued additions into the
 * element itself if queued plus existing children meet the configured minimum, otherwise into the
 * parent. It then returns a linked state if enough children were added, or a pending state that
 * keeps the queued children and held namespaces.
 */
package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.NodeListW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CFactory;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;
import org.w3c.dom.Element;

public class UnlinkedStateW3C extends AbstractStateW3C implements IElementState {

  /**
   * Queued child additions, applied in order during transition.
   */
  private List<IAddChildAction> deferredActions = new ArrayList<IAddChildAction>();
  private List<IAddAttributeAction> deferredAttributeActions = new ArrayList<IAddAttributeAction>();

  @Override
  public int getChildElementsSize(ElementWrapperW3C element) {
    // Counts queued children plus element children already in the node, which transition compares
    // with the minimum.
    return deferredActions.size() + getNodeChildElementsSize(element);
  }

  private int getNodeChildElementsSize(ElementWrapperW3C element) {
    return W3CFactory.wrapChildElements(element.getNode().getChildNodes(), element.getSchemaLocationLookup()).size();
  }

  @Override
  public INodeListWrapper<IElementWrapper> getChildElements(ElementWrapperW3C elementWrapperW3C) {
    // Only queued children are listed; children already in the node are not included.
    List<Element> w3cElements = new ArrayList<Element>(deferredActions.size());
    for (IAddChildAction addChildAction : deferredActions) {
      AbstractNodeWrapperW3C child = addChildAction.getChild();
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
    // Add the child as deferred action
    deferredActions.add(addAction);
  }

  @Override
  public IElementState transition(ElementWrapperW3C parent, ElementWrapperW3C element) {
    // We need to return if the element should be shown, and link it to it's parent
    if (parent == null) {
      throw new IllegalStateException("Cannot unlink UnlinkedState");
    }
    int minimumChildren = element.getConfiguration().getMinimumChildElementsToShow();
    int childElementsSize = getNodeChildElementsSize(element);
    // Example: minimum 3, one child already in the node and two queued gives 3, so the queued
    // children go into the element; with none in the node they go into the parent.
    boolean showThisElement = getChildElementsSize(element) >= minimumChildren;
    ElementWrapperW3C parentForActions = showThisElement ? element : parent;
    int addedChildren = 0;
    // Execute the deferred actions
    for (IAddChildAction action : deferredActions) {
      // Ordering is computed against the element's children, with false meaning no move to the
      // front when all children have the default order.
      action = getOrderedAction(element, action.getChild(), action, false);
      // Only actions whose apply returns true count toward the threshold.
      addedChildren += action.apply(parentForActions) ? 1 : 0;
      link(action.getChild(), parentForActions);
    }
    // If this element has the required childs, transition to LinkedState
    if (childElementsSize + addedChildren >= minimumChildren) {
      // Add the namespace of the attributes
      for (IAddAttributeAction action : deferredAttributeActions) {
        action.addNamespace();
      }
      return new LinkedStateW3C(parent.getNode());
    } else {
      List<INodeWrapper> elements = new ArrayList<INodeWrapper>();
      for (IAddChildAction action : deferredActions) {
        elements.add(action.getChild());
      }
      // The held attribute actions are passed on as they are, so their namespaces are added once
      // the pending state links the element.
      return new PendingLinkageStateW3C(parent, element, deferredAttributeActions, elements);
    }
  }

  @Override
  public void handleDeleteRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IDeleteAction deleteAction) {
    throw new IllegalStateException("Unlinked state does not allow delete actions");
  }

  @Override
  public boolean isLinked() {
    return false;
  }

  private void link(AbstractNodeWrapperW3C child, ElementWrapperW3C element) {
    if (child instanceof ElementWrapperW3C) {
      ElementWrapperW3C childWrapperW3c = (ElementWrapperW3C) child;
      childWrapperW3c.link(element);
    }
  }

  @Override
  public IElementWrapper getLinkedElement(ElementWrapperW3C elementWrapperW3C) {
    return null;
  }
}
