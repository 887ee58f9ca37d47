package org.mule.tooling.core.dom.w3c.impl.state;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;

/**
 * State of an ElementWrapperW3C that decides how child adds, attribute adds and deletes reach the
 * DOM. LinkedStateW3C applies them at once. UnlinkedStateW3C queues child adds.
 * PendingLinkageStateW3C puts children in the parent until the element has enough of them.
 * transition returns the next state; it does not change the element itself. getChildElementsSize
 * and getChildElements can disagree, so callers must not treat one as the other's size.
 */
public interface IElementState {

  /**
   * This method transitions from this IElementState to other IElementState, knowing the current parent and element
   * 
   * @param parent the parent of the element that is visible in the node, or the element if
   *        {@link ElementWrapperW3C#shouldShowElement()} returns true
   * @param element the element to transition
   * @return the new element state
   */
  IElementState transition(ElementWrapperW3C parent, ElementWrapperW3C element);

  /**
   * Handles the request to add an attribute
   * 
   * @param addAttributeAction the action to handle
   */
  void handleAttributeRequest(ElementWrapperW3C elementWrapperW3C, IAddAttributeAction addAttributeAction);

  /**
   * Handles the request to add an element child action
   * 
   * @param parentElement the element to add the action
   * @param child the child that the action will be applied
   * @param addAction the action to handle
   */
  void handleAddRequest(ElementWrapperW3C parentElement, AbstractNodeWrapperW3C child, IAddChildAction addAction);

  /**
   * Handles a delete request
   * 
   * @param parentElement the element to delete from
   * @param child the child to that the delete will be applied
   * @param deleteAction the action to perform
   */
  void handleDeleteRequest(ElementWrapperW3C parentElement, AbstractNodeWrapperW3C child, IDeleteAction deleteAction);

  /**
   * Returns the number of child elements, considering both visible and not visible elements. Note that a call to
   * {@link #getChildElements(ElementWrapperW3C)} might return less elements if the child elements are
   * lower than the min threshold.
   * 
   * @param elementWrapperW3C the element that serves as parent
   * @return the number of child elements
   */
  int getChildElementsSize(ElementWrapperW3C elementWrapperW3C);

  /**
   * @return true if this state supports linked elements, false otherwise
   */
  boolean isLinked();

  /**
   * Returns the linked element for this state, or null if this state is not linked
   */
  IElementWrapper getLinkedElement(ElementWrapperW3C elementWrapperW3C);

  /**
   * Returns the children of the element as tracked by this state.
   */
  INodeListWrapper<IElementWrapper> getChildElements(ElementWrapperW3C elementWrapperW3C);
}
