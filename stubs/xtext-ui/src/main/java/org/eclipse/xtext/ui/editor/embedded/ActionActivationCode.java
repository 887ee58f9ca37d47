// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.ActionActivationCode: the key that runs an action.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.swt.events.VerifyEvent;

public class ActionActivationCode {

  public final String fActionId;
  public char fCharacter;
  public int fKeyCode = -1;
  public int fStateMask = -1;

  public ActionActivationCode(String actionId) {
    this.fActionId = actionId;
  }

  public boolean matches(VerifyEvent event) {
    return event.character == fCharacter && (fKeyCode == -1 || event.keyCode == fKeyCode)
        && (fStateMask == -1 || event.stateMask == fStateMask);
  }
}
