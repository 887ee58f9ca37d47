package org.mule.tooling.messageflow.metadata;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;

/**
 * A filtered tree whose rows the side-by-side metadata explorer gives checkboxes of its own.
 */
public class FilteredCheckboxTree extends StudioFilteredTree {

  public FilteredCheckboxTree(Composite parent, int treeStyle, PatternFilter filter) {
    super(parent, treeStyle, filter);
  }
}
