package org.mule.tooling.metadata.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The error dialog of a failed metadata retrieval or connection test: the status with its details, and, where the
 * failure may come from the connector's configuration, an "Edit credentials" button.
 */
public class DataSenseErrorDialog extends ErrorDialog {

    /** What open returns when the user chose to edit the credentials. */
    public static final int EDIT_CREDENTIALS_ID = IDialogConstants.CLIENT_ID + 1;

    private final boolean showsEditCredentials;

    public DataSenseErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask,
                                boolean showsEditCredentials) {
        super(parentShell, dialogTitle, message, status, displayMask);
        this.showsEditCredentials = showsEditCredentials;
    }

    /**
     * Opens the dialog and returns the id of the button that closed it.
     */
    public static int openError(Shell parent, String dialogTitle, String message, IStatus status, int displayMask,
                                boolean showsEditCredentials) {
        return new DataSenseErrorDialog(parent, dialogTitle, message, status, displayMask, showsEditCredentials).open();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (showsEditCredentials) {
            createButton(parent, EDIT_CREDENTIALS_ID, "Edit credentials", false);
        }
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int id) {
        if (id == EDIT_CREDENTIALS_ID) {
            setReturnCode(id);
            close();
        } else {
            super.buttonPressed(id);
        }
    }
}
