package org.mule.tooling.ui.widgets.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * A checked tree whose parents follow their children's check states, and whose rows are selected across their full
 * width.
 */
public class FullSelectionContainerCheckedTreeViewer extends ContainerCheckedTreeViewer {

  public FullSelectionContainerCheckedTreeViewer(Composite parent) {
    super(parent, SWT.BORDER | SWT.FULL_SELECTION);
  }
}
