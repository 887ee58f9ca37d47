package org.mule.tooling.ui.widgets.tree.model;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of {@link GraphicalTreeNode}s: the input node's children are the top elements (the input itself is not
 * shown), and nodes deeper than the maximum recursion level have no children.
 */
public class GraphicalTreeContentProvider implements ITreeContentProvider {

  private final int maxRecursionLevel;

  public GraphicalTreeContentProvider() {
    this(Integer.MAX_VALUE);
  }

  public GraphicalTreeContentProvider(int maxRecursionLevel) {
    this.maxRecursionLevel = maxRecursionLevel;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof GraphicalTreeNode<?>) {
      return ((GraphicalTreeNode<?>) inputElement).getChildren(maxRecursionLevel);
    }
    if (inputElement instanceof Collection<?>) {
      return ((Collection<?>) inputElement).toArray();
    }
    return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    return ((GraphicalTreeNode<?>) parentElement).getChildren(maxRecursionLevel);
  }

  @Override
  public Object getParent(Object element) {
    return ((GraphicalTreeNode<?>) element).getParent();
  }

  @Override
  public boolean hasChildren(Object element) {
    return getChildren(element).length > 0;
  }
}
