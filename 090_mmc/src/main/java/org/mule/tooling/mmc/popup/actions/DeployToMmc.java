/*
 * Opens the MMC export wizard from a popup action for whatever is selected in the workbench.
 * setActivePart must run before run, because run uses the shell and workbench it stores; run then
 * passes a structured selection to the wizard, or shows an error instead.
 */
package org.mule.tooling.mmc.popup.actions;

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
import org.mule.tooling.mmc.wizards.MMCExportWizard;

public class DeployToMmc implements IObjectActionDelegate {
	private Shell shell;
	private IWorkbench workbench;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
		workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
	}

	@Override
	public void run(IAction action) {
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		ISelection selection = window.getActivePage().getSelection();
		MMCExportWizard mmcWizard = new MMCExportWizard();
		// Only a structured selection can be given to the wizard's init; any other kind gets the
		// error dialog.
		if(selection instanceof IStructuredSelection){
			mmcWizard.init(workbench, (IStructuredSelection)selection);
			WizardDialog mmcExportDialog = new WizardDialog(shell, mmcWizard);
			// create() builds the dialog's controls before open() shows them.
			mmcExportDialog.create();
			mmcExportDialog.open();
		}
		else{
			MessageDialog.openError(shell, "Change selection", "Cannot resolve selection to call the export to MMC dialog. Please select a project.");
		}
	}

	/**
	 * Selection changes are ignored here because run reads the active page's selection itself.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
