/*
 * Asks a yes/no question with a toggle checkbox on the SWT display thread and keeps the answer and
 * toggle state for the caller. show builds the instance, runs it through syncExec so the caller
 * waits until the dialog closes, then returns it for getStatus and getToggleState.
 */
package org.mule.tooling.ui.widgets.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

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
        // Callable from any thread; on the display thread itself, syncExec runs the dialog at
        // once.
        Display.getDefault().syncExec(dialog);
        return dialog;
    }

    @Override
    public void run() {
        // The toggle starts unchecked; the store and key are handed to the dialog for its toggle
        // setting.
        MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(), title, text, toggleText,
                                                                                           false, store, key);

        switch (dialog.getReturnCode()) {
        case IDialogConstants.YES_ID:
            status = true;
            break;
        case IDialogConstants.NO_ID:
            status = false;
            break;
        // Any other return code leaves status at its initial false.
        default:
            break;
        }

        this.toggleState = dialog.getToggleState();
    }

    public boolean getStatus() {
        return status;
    }

    public boolean getToggleState() {
        return toggleState;
    }

}
