/*
 * Workbench action whose run looks up the shell of the active workbench window and does nothing
 * more with it; dispose has nothing to release.
 */
package org.mule.tooling.ui.project;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class OpenMuleNewExampleWizardAction extends Action implements ActionFactory.IWorkbenchAction {

	public OpenMuleNewExampleWizardAction() {
	}

	public void run() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getActiveWorkbenchWindow().getShell();
	}

	public void dispose() {
	}
}
