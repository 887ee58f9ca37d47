/*
 * Holds a single static stack of list-edit contexts shared by every editor, so code running inside
 * a nested child-element dialog can find the caller's list and element. Callers push with
 * editNested before opening a dialog and pop with finishEdit in a finally block; current returns
 * the top entry, or null when the stack is empty.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.mule.tooling.model.messageflow.PropertyCollection;

public class ChildElementEditStack {

  public static class ListInfo {

    public final List<PropertyCollection> currentElements;
    public final PropertyCollection selectedElement;
    boolean isNew = false;

    public ListInfo(List<PropertyCollection> currentElements, PropertyCollection selectedElement, boolean isNew) {
      this.currentElements = currentElements;
      this.selectedElement = selectedElement;
      this.isNew = isNew;
    }



    public boolean isNew() {
      return isNew;
    }
  }

  static Stack<ListInfo> elements = new Stack<ListInfo>();

  public static void editNested(List<PropertyCollection> els, PropertyCollection current, boolean isNew) {
    // The list is copied, so later changes to els do not alter this snapshot.
    elements.push(new ListInfo(new ArrayList<PropertyCollection>(els), current, isNew));
  }

  public static void finishEdit() {
    elements.pop();
  }

  public static ListInfo current() {
    return elements.isEmpty() ? null : elements.peek();
  }
}
