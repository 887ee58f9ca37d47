/*
 * Shows an Eclipse error dialog whose details come from a status. openError opens it with a short
 * message and a detailed one and returns nothing to the caller.
 */
package org.mule.tooling.ui.widgets.errors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class ErrorDetailDialog extends ErrorDialog {

  private static final String PLUGIN_ID = "org.mule.tooling.ui.widgets";

  public ErrorDetailDialog(Shell parentShell, String dialogTitle, String message, IStatus status) {
    super(parentShell, dialogTitle, message, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
  }

  public ErrorDetailDialog(Shell parentShell, String dialogTitle, String message) {
    // The short message also becomes the ERROR status text until setDetailedStatus replaces it.
    this(parentShell, dialogTitle, message, new Status(IStatus.ERROR, PLUGIN_ID, message));

  }

  public static void openError(Shell shell, String title, String message, String detailedMessage) {
    final ErrorDetailDialog m = new ErrorDetailDialog(shell, title, message);
    Status detailedStatus = new Status(IStatus.ERROR, PLUGIN_ID, detailedMessage);
    // Replacing the status before open means the details area shows the detailed message.
    m.setDetailedStatus(detailedStatus);
    m.open();
  }

  public void setDetailedStatus(IStatus detailedStatus) {
    setStatus(detailedStatus);
  }

}
