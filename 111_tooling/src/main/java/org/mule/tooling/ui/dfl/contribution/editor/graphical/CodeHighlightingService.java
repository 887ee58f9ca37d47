/*
 * Listens for selection changes in the graphical tree and asks the shared TwoWayHandler to
 * highlight the code that matches the selection.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * Service that highlights selected elements in code.
 */
public class CodeHighlightingService implements ISelectionChangedListener {

  private final TwoWayHandler twoWayHandler;

  public CodeHighlightingService(TwoWayHandler twoWayHandler) {
    this.twoWayHandler = twoWayHandler;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // Highlighting is skipped whenever the error manager reports any issue for the editor.
    if (twoWayHandler.getErrorManager().areIssues()) {
      // don't highlight anything if there are some errors
      return;
    }
    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
    if (!selection.isEmpty()) {
      @SuppressWarnings("rawtypes")
      GraphicalTreeNode element = (GraphicalTreeNode) selection.getFirstElement();
      if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
        this.twoWayHandler.highlightSelection(selection);
      }
    }
  }

}
