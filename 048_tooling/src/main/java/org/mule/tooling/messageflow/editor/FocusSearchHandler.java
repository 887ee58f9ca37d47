/*
 * Command handler that focuses the flow editor's search box, but only when an active multi-page
 * editor exists and its flow editor is the active page; it always returns null.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class FocusSearchHandler extends AbstractHandler {

  public FocusSearchHandler() {
    super();
  }

  public Object execute(ExecutionEvent event) {
    MultiPageMessageFlowEditor multiPageEditor = MultiPageMessageFlowEditor.getActive();
    if (multiPageEditor != null && (multiPageEditor.getFlowEditor() == multiPageEditor.getActiveEditor())) {
        MessageFlowEditor flowEditor = multiPageEditor.getFlowEditor();
        flowEditor.focusSearchBox();
    }
    return null;
  }
}
