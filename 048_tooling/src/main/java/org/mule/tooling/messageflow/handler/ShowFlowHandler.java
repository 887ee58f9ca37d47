package org.mule.tooling.messageflow.handler;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

/**
 * Goes to a flow of the configuration open in the active editor, selecting it by name on the canvas.
 */
public class ShowFlowHandler {

  public static void goToFlowWithName(String flowName) {
    MessageFlowEditor flowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
    if (flowEditor != null) {
      flowEditor.selectFlowByName(flowName);
    }
  }
}
