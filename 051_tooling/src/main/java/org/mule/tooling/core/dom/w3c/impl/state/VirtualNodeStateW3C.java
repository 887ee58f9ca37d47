/*
 * Acts as a placeholder element state that has no node of its own. Its children are real elements
 * living under the parent element, kept in a TreeMap keyed by their index in the parent's child
 * list. Add and delete requests are forwarded to the parent's state. Append and insert-at actions
 * are first rewritten so the child lands among this placeholder's children rather than anywhere in
 * the parent. The map is then rebuilt or pruned, and child queries answer from it; attribute
 * requests and transitions throw.
 */
package org.mule.tooling.core.dom.w3c.impl.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.NodeListW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CFactory;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddChildAction;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.AppendChild;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAfter;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAt;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertBefore;
import org.w3c.dom.Element;

public class VirtualNodeStateW3C implements IElementState {

  private ElementWrapperW3C parent;
  private ElementWrapperW3C element;

  /**
   * Keys are positions in the parent's child list, so iteration follows document order and
   * lastEntry is the handled child furthest down.
   */
  private TreeMap<Integer, IElementWrapper> handledElements;

  public VirtualNodeStateW3C(ElementWrapperW3C parent, ElementWrapperW3C element, List<IElementWrapper> childElements) {
    this.parent = parent;
    this.element = element;
    this.handledElements = toPositionMap(childElements);
  }

  /**
   * Recomputes every key from the parent's current child list, so keys stay correct after an
   * insertion shifts positions.
   */
  private TreeMap<Integer, IElementWrapper> toPositionMap(List<IElementWrapper> childElements) {
    TreeMap<Integer, IElementWrapper> positionToElementMap = new TreeMap<Integer, IElementWrapper>();
    INodeListWrapper<IElementWrapper> parentChildren = parent.getChildElements();
    for (IElementWrapper child : childElements) {
      positionToElementMap.put(parentChildren.indexOf(child), child);
    }
    return positionToElementMap;
  }

  @Override
  public IElementState transition(ElementWrapperW3C parent, ElementWrapperW3C element) {
    throw new IllegalStateException("Placeholder state cannot be transitioned");
  }

  @Override
  public void handleAttributeRequest(ElementWrapperW3C elementWrapperW3C, IAddAttributeAction addAttributeAction) {
    throw new UnsupportedOperationException("cannot add attributes to placeholder elements");
  }

  @Override
  public void handleAddRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IAddChildAction addAction) {
    // The action is adapted before the map is updated, because adapt reads the last handled child
    // from the map as it was before this insertion.
    parent.getState().handleAddRequest(parent, child, adapt(addAction));
    ArrayList<IElementWrapper> newElements = new ArrayList<>(this.handledElements.values());
    newElements.add((IElementWrapper) child);
    // Rebuilt rather than patched, since inserting into the parent can move the indices of
    // children already handled.
    this.handledElements = toPositionMap(newElements);
  }

  private IAddChildAction adapt(IAddChildAction addAction) {
    IAddChildAction newAction = addAction;
    // An append goes after the lowest handled child. With no children it goes before the
    // configuration's next linked element. If there is none, the original AppendChild is kept and
    // the child goes to the end of the parent.
    if (addAction instanceof AppendChild) {
      if (!handledElements.isEmpty()) {
        AbstractNodeWrapperW3C lastElement = (AbstractNodeWrapperW3C) handledElements.lastEntry().getValue();
        newAction = new InsertAfter(parent, addAction.getChild(), lastElement,
                                            parent.getSchemaLocationLookup());
      } else {
        IElementWrapper nextElement = element.getConfiguration().getNextLinkedElement();
        if (nextElement != null && nextElement instanceof AbstractNodeWrapperW3C) {
          newAction = new InsertBefore(parent, addAction.getChild(),
                                               (AbstractNodeWrapperW3C) nextElement,
                                               parent.getSchemaLocationLookup());
        }

      }
    } else if (addAction instanceof InsertAt) {

      // Offset the index by the children of all preceding virtual siblings
      int baseIndex = 0;
      // Walks every preceding virtual sibling and sums their children. With two earlier siblings
      // holding 2 and 3 children, InsertAt index 1 becomes parent index 6; a sum of 0 keeps the
      // original action.
      ElementWrapperW3C previousElement = (ElementWrapperW3C) element.getConfiguration().getPreviousElement();
      while (previousElement != null) {
        baseIndex += previousElement.getChildElements().size();
        previousElement = (ElementWrapperW3C) previousElement.getConfiguration().getPreviousElement();
      }
      if (baseIndex > 0) {
        InsertAt insertAt = (InsertAt) addAction;
        newAction = new InsertAt(parent, baseIndex + insertAt.getIndex(), insertAt.getChild(),
                                         parent.getSchemaLocationLookup());
      }
    }
    return newAction;
  }

  @Override
  public void handleDeleteRequest(ElementWrapperW3C element, AbstractNodeWrapperW3C child, IDeleteAction deleteAction) {
    parent.getState().handleDeleteRequest(parent, child, deleteAction);
    // Removal matches by identity, not equals.
    removeFromHandledElements(child);
  }

  private void removeFromHandledElements(AbstractNodeWrapperW3C child) {
    Set<Map.Entry<Integer, IElementWrapper>> entrySet = handledElements.entrySet();
    Iterator<Map.Entry<Integer, IElementWrapper>> iterator = entrySet.iterator();
    while (iterator.hasNext()) {
      Map.Entry<Integer, IElementWrapper> entry = iterator.next();
      // Only the first entry holding this exact wrapper is removed.
      if (entry.getValue() == child) {
        iterator.remove();
        break;
      }
    }
  }

  @Override
  public int getChildElementsSize(ElementWrapperW3C element) {
    // Counts every handled entry, whatever its wrapper type.
    return handledElements.size();
  }

  @Override
  public INodeListWrapper<IElementWrapper> getChildElements(ElementWrapperW3C elementWrapperW3C) {
    // Only ElementWrapperW3C entries contribute DOM nodes, taken in map order, that is, position
    // order in the parent.
    List<Element> w3cElements = new ArrayList<Element>(handledElements.size());
    for (IElementWrapper handledElement : handledElements.values()) {
      if (!(handledElement instanceof ElementWrapperW3C)) {
        continue;
      }
      w3cElements.add(((ElementWrapperW3C) handledElement).getNode());
    }

    return W3CFactory.wrapChildElements(new NodeListW3C(w3cElements), elementWrapperW3C.getSchemaLocationLookup());
  }

  @Override
  public boolean isLinked() {
    return false;
  }

  @Override
  public IElementWrapper getLinkedElement(ElementWrapperW3C elementWrapperW3C) {
    // Asks each W3C child's own state and returns the first non-null linked element in position
    // order, or null when no child has one.
    for (IElementWrapper wrapper : handledElements.values()) {
      if (!(wrapper instanceof ElementWrapperW3C)) {
        continue;
      }
      ElementWrapperW3C w3cElement = (ElementWrapperW3C) wrapper;
      IElementWrapper foundLinkedElement = w3cElement.getState().getLinkedElement(w3cElement);
      if (foundLinkedElement != null) {
        return foundLinkedElement;
      }
    }
    return null;
  }

}
