/*
 * Adds a context-menu action that opens the deployment export wizard for the current selection.
 * The workbench calls setActivePart first, which caches the shell and the workbench. run then
 * reads the active page's selection and initializes an IONExportWizard with it. It shows the
 * wizard in a modal WizardDialog, or shows an error dialog when the selection is not structured.
 */
package org.mule.tooling.ion.popup.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.ion.wizards.IONExportWizard;

public class DeployToIon implements IObjectActionDelegate {

  private Shell shell;
  private IWorkbench workbench;

  /*
   * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
   */
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // Cached here because run receives only the action, so run depends on setActivePart having
    // been called before it.
    shell = targetPart.getSite().getShell();
    workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
  }

  /*
   * @see IActionDelegate#run(IAction)
   */
  public void run(IAction action) {
    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    ISelection selection = window.getActivePage().getSelection();

    IONExportWizard iOnWizard = new IONExportWizard();
    // Only a structured selection can be passed to the wizard's init, so any other kind of
    // selection ends in the error dialog.
    if (selection instanceof IStructuredSelection) {
      iOnWizard.init(workbench, ((IStructuredSelection) selection));
      WizardDialog ionExportDialog = new WizardDialog(shell, iOnWizard);
      ionExportDialog.create();
      ionExportDialog.open();
    } else {
      MessageDialog.openError(shell, "Change selection",
                              "Cannot resolve selection to call the export to iON dialog. Please select a project.");
    }
  }

  /*
   * @see IActionDelegate#selectionChanged(IAction, ISelection)
   */
  public void selectionChanged(IAction action, ISelection selection) {
  }

}
