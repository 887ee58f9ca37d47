package org.mule.tooling.ui.widgets.content;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The elements of a viewer whose input is a collection (or an array); any other input has none.
 */
public class CollectionConentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof Collection) {
      return ((Collection<?>) inputElement).toArray();
    }
    if (inputElement instanceof Object[]) {
      return (Object[]) inputElement;
    }
    return new Object[0];
  }
}
