/*
 * Menu action whose run asks the two-way handler to highlight the node on the right-hand side of
 * one graphical mapping. It wraps that single node in a selection before passing it on. The
 * mapping and handler are fixed at construction, so each action instance always targets the same
 * node.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.eclipse.jface.action.Action;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.ui.dfl.contribution.editor.action.SingleStructuredSelection;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;

public class SelectMappingAction extends Action {

  private TwoWayHandler twoWayHandler;

  private final ITreeGraphicalMapping mapping;

  public SelectMappingAction(String text, ITreeGraphicalMapping mapping, TwoWayHandler twoWayHandler) {
    super(text);
    this.mapping = mapping;
    this.twoWayHandler = twoWayHandler;
  }

  @Override
  public void run() {
    twoWayHandler.highlightSelection(new SingleStructuredSelection(mapping.getRightItem().getNode()));
  }

}
