package org.mule.tooling.ui.jface;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The editors of a list of dirty editors, as the rows of a list dialog.
 */
public class DirtyEditorsContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    return inputElement instanceof List ? ((List<?>) inputElement).toArray() : new Object[0];
  }
}
