/*
 * Shows a yes/no question with a toggle on the UI thread and keeps the answer and the toggle state
 * for the caller. show builds the object and runs it through syncExec, so both fields are set by
 * the time it returns. The preference store and key are passed on to the dialog unchanged.
 */
package org.mule.tooling.core;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * This class opens a questin dialog window from within the UI thread
 */
public class QuestionDialog implements Runnable {

  private boolean status;
  private String title;
  private String text;
  private String toggleText;
  private IPreferenceStore store;
  private String key;
  private boolean toggleState;

  public QuestionDialog(String title, String text, String toggleText, IPreferenceStore store, String key) {

    this.title = title;
    this.text = text;
    this.toggleText = toggleText;
    this.store = store;
    this.key = key;

  }

  public static QuestionDialog show(String title, String text, String toggleText, IPreferenceStore store, String key) {

    QuestionDialog dialog = new QuestionDialog(title, text, toggleText, store, key);
    // syncExec blocks the caller until run has finished on the UI thread.
    Display.getDefault().syncExec(dialog);
    return dialog;
  }

  @Override
  public void run() {
    MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(),
                                                                               title, text, toggleText, false, store, key);
    // Any other return code leaves status at its previous value, which is false for a new object.
    switch (dialog.getReturnCode()) {
      case IDialogConstants.YES_ID:
        status = true;
        break;
      case IDialogConstants.NO_ID:
        status = false;
        break;
    }

    toggleState = dialog.getToggleState();
  }

  public boolean getStatus() {
    return status;
  }

  public boolean getToggleState() {
    return toggleState;
  }

}
