/*
 * Workbench action that opens the Mule new-project wizard in a dialog parented to the active
 * window's shell, closing the welcome intro just before the dialog is shown. The wizard starts
 * from an empty selection, so no resource is preselected.
 */
package org.mule.tooling.ui.project;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.ui.wizards.newproject.MuleNewProjectWizard;

public class OpenMuleNewProjectWizardAction extends Action implements ActionFactory.IWorkbenchAction {

	public OpenMuleNewProjectWizardAction() {
	}

	public void run() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell shell = workbench.getActiveWorkbenchWindow().getShell();
		MuleNewProjectWizard wizard = new MuleNewProjectWizard();
		wizard.init(workbench, new StructuredSelection());
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
		// open() blocks until the wizard is finished or cancelled, since JFace dialogs block on
		// open by default.
		dialog.open();
	}

	public void dispose() {
	}

}
