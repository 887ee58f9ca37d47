/*
 * Context-menu action that moves the script editor's caret to the code for one graphical mapping.
 * run wraps the mapping's right-hand node as a single selection and asks the two-way handler for
 * the matching key-value pair. It then passes the optional result to assignCaretPosition.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.ui.dfl.contribution.editor.action.SingleStructuredSelection;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;

public class GoToMappingAction extends Action {
  private final ITreeGraphicalMapping mapping;
  private TwoWayHandler twoWayHandler;


  public GoToMappingAction(String text, ITreeGraphicalMapping mapping, TwoWayHandler twoWayHandler) {
    super(text);
    this.mapping = mapping;
    this.twoWayHandler = twoWayHandler;
  }
  @Override
  public void run() {
    Optional<KeyValuePairContainer> keyValuePairContainer = twoWayHandler
        .performFindKeyValuePairWork(new SingleStructuredSelection(mapping.getRightItem().getNode()));
    twoWayHandler.assignCaretPosition(keyValuePairContainer);
  }
}
