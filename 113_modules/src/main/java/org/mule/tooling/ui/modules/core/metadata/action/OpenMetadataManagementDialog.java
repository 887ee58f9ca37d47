/*
 * Action delegate that opens the metadata management dialog for the Mule project behind the
 * current workbench selection. setActivePart records the shell and workbench that run depends on,
 * so the part must be set before the action runs. The selection is read from the active page at
 * run time, not through selectionChanged.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.modules.core.metadata.management.MetadataManagementDialog;

public class OpenMetadataManagementDialog implements IObjectActionDelegate {

  private Shell shell;
  private IWorkbench workbench;

  @Override
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // The part's shell is kept for the error dialog. The management dialog and the not-available
    // message use the active window's shell instead.
    this.shell = targetPart.getSite().getShell();
    this.workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
  }

  @Override
  public void run(IAction action) {
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    ISelection selection = window.getActivePage().getSelection();

    try {
      IMuleProject muleProjectForSelection = CoreUtils.getMuleProjectForSelection((IStructuredSelection) selection);
      // A null project means the selection does not resolve to a Mule project, so the user is
      // asked to select the project root.
      if (muleProjectForSelection != null) {
        MetadataManagementDialog metadataManagementDialog = new MetadataManagementDialog(window.getShell(), muleProjectForSelection);
        metadataManagementDialog.open();
      } else {
        MessageDialog
            .openInformation(
                             window.getShell(),
                             "Mule Project not available",
                             "The Mule Project is not available using the current selection. Select the root of the project and try again.");
      }
    } catch (CoreException e) {
      // Failures to resolve the project are both logged and shown, and the message points the user
      // to the Error Log.
      MuleCorePlugin.logError("Cannot open the Metadata Types Management dialog.", e);
      MessageDialog
          .openError(
                     shell,
                     "Problem opening the Metadata Types Manager",
                     "Cannot open the Metadata Types Management dialog, please check the exception in the Error Log and report this issue.");
    }

  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
  }
}
