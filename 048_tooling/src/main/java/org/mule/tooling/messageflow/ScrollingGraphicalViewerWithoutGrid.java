/*
 * A scrolling GEF viewer whose default root is ScalableRootWithoutGridEditPart, and which can drop
 * every registered selection listener at once.
 */
package org.mule.tooling.messageflow;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.mule.tooling.messageflow.editpart.ScalableRootWithoutGridEditPart;

public class ScrollingGraphicalViewerWithoutGrid extends ScrollingGraphicalViewer {

  @Override
  protected void createDefaultRoot() {
    setRootEditPart(new ScalableRootWithoutGridEditPart());
  }


  public void clearSelectionListeners() {
    this.selectionListeners.clear();
  }
}
