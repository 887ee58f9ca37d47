/*
 * About dialog that shows the debugger client version reported by MuleDebuggerService, with a
 * single OK button.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

/**
 * Tells which debugger the studio talks to: the version of its client.
 */
public class ContributorsDialog extends Dialog {

    public ContributorsDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Mule Debugger");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The version may be null; the label then reads "Mule Debugger client (no version)".
        String version = MuleDebuggerService.getDefault().getMuleDebuggerVersion();
        new Label(area, SWT.NONE).setText("Mule Debugger client " + (version == null ? "(no version)" : version));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only OK is created, in place of the default OK and Cancel pair; true makes it the
        // default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
