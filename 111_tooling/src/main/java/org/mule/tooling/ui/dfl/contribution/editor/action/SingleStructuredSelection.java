/*
 * Wraps one tree node as a JFace structured selection, so that code expecting a selection can be
 * given a single node; the selection always has exactly one element.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * Simple implementation of IStructuredSelection holding a single tree node.
 */
public class SingleStructuredSelection implements IStructuredSelection {

  private List<GraphicalTreeNode<?>> elements;

  public SingleStructuredSelection(GraphicalTreeNode<?> treeNode) {
    // A null node still gives a one-element list, so isEmpty is false and getFirstElement returns
    // null.
    this.elements = Lists.newArrayList(new GraphicalTreeNode<?>[] {treeNode});
  }

  @Override
  public boolean isEmpty() {
    return elements.isEmpty();
  }

  @Override
  public Object getFirstElement() {
    return this.elements.get(0);
  }

  @Override
  public Iterator<GraphicalTreeNode<?>> iterator() {
    return this.elements.iterator();
  }

  public int size() {
    return this.elements.size();
  }

  @Override
  public Object[] toArray() {
    return this.elements.toArray();
  }

  /**
   * Returns the backing list itself, so changes made by callers change this selection.
   */
  public List<GraphicalTreeNode<?>> toList() {
    return this.elements;
  }

}
