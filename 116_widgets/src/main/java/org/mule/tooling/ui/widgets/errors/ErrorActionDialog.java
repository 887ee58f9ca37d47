/*
 * Shows an Eclipse error dialog with OK, Cancel and a Details toggle, where the details area holds
 * a second, more detailed status. openError builds the dialog from a short message, swaps in the
 * detailed status, opens it and returns the window return code, so callers can tell OK from
 * Cancel.
 */
package org.mule.tooling.ui.widgets.errors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ErrorActionDialog extends ErrorDialog {

  private static final String PLUGIN_ID = "org.mule.tooling.ui.widgets";

  public ErrorActionDialog(Shell parentShell, String dialogTitle, String message) {
    // No separate message is passed, so the dialog text comes from the ERROR status built from
    // message; the mask admits info, warning and error statuses.
    super(parentShell, dialogTitle, null, new Status(IStatus.ERROR, PLUGIN_ID, message), IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

    createDetailsButton(parent);

  }


  public static int openError(Shell shell, String title, String message, String detailedMessage) {

    final ErrorActionDialog m = new ErrorActionDialog(shell, title, message);
    Status detailedStatus = new Status(IStatus.ERROR, PLUGIN_ID, detailedMessage);
    // The status is replaced before open so that the details shown are the detailed message.
    m.setDetailedStatus(detailedStatus);

    // Blocks until the dialog is closed, then returns its return code.
    return m.open();
  }

  public void setDetailedStatus(IStatus detailedStatus) {
    setStatus(detailedStatus);
  }

}
