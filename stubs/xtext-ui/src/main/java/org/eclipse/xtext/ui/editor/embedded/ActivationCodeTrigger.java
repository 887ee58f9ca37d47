// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.ActivationCodeTrigger: runs the action whose
// activation code a key press matches, in place of the key.
package org.eclipse.xtext.ui.editor.embedded;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class ActivationCodeTrigger implements VerifyKeyListener {

  private final Map<String, IAction> actions;
  private final List<ActionActivationCode> activationCodes;

  public ActivationCodeTrigger(Map<String, IAction> actions, List<ActionActivationCode> activationCodes) {
    this.actions = actions;
    this.activationCodes = activationCodes;
  }

  @Override
  public void verifyKey(VerifyEvent event) {
    for (ActionActivationCode code : activationCodes) {
      if (code.matches(event)) {
        IAction action = actions.get(code.fActionId);
        if (action != null && action.isEnabled()) {
          event.doit = false;
          action.run();
          return;
        }
      }
    }
  }
}
