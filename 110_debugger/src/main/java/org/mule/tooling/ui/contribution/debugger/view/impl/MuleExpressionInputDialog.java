/*
 * InputDialog under its own type, for entering a watch expression; every argument goes unchanged
 * to InputDialog, where a null validator accepts any text.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a DataWeave expression to watch.
 */
public class MuleExpressionInputDialog extends InputDialog {

    public MuleExpressionInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
                                     IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
    }
}
