package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;

/**
 * A tree editor whose control covers the item's row from the item's text to the tree's right edge, so a composite
 * laid over a tree item (the "Define metadata" link) is not cut to the first column's width.
 */
public class CustomTreeEditor extends TreeEditor {

  private final Tree tree;

  public CustomTreeEditor(Tree tree) {
    super(tree);
    this.tree = tree;
  }

  @Override
  public void layout() {
    super.layout();
    if (getEditor() == null || getEditor().isDisposed() || getItem() == null || getItem().isDisposed()) {
      return;
    }
    Rectangle bounds = getEditor().getBounds();
    int width = Math.max(minimumWidth, tree.getClientArea().width - bounds.x);
    getEditor().setBounds(bounds.x, bounds.y, width, bounds.height);
  }
}
