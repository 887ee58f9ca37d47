/*
 * Handles the menu action that starts a deployment: it makes sure a logged-in user with a valid
 * token exists, showing a login dialog when needed, then opens the export wizard for the selected
 * project. setActivePart must run before run because it supplies the shell and workbench every
 * dialog uses. Domain projects, and applications not on the default domain, are refused with an
 * error message.
 */
package org.mule.tooling.ion.popup.actions;

import com.sun.jersey.api.client.ClientHandlerException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ion.wizards.CloudhubExportWizard;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.ui.authentication.AuthenticationActivator;
import org.mule.tooling.ui.authentication.widgets.WebLogin;
import org.mule.tooling.ui.authentication.widgets.WebLoginWithInvalidToken;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class OpenDeployToCloudHubDialog implements IObjectActionDelegate {

	private Shell shell;
	private IWorkbench workbench;

	public static final String CURRENT_USER = "current.user";
	public static final String CURRENT_TOKEN = "current.token";

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Refreshed whenever the active part changes, so dialogs are parented to the part the
		// action was invoked from.
		shell = targetPart.getSite().getShell();
		workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
	}

	@Override
	public void run(IAction action) {
		// A token check that could not be made (no connection, for example) is shown to the user and
		// opens nothing; a ClientHandlerException anywhere in this flow is shown as a connection
		// problem and is not propagated.
		try {
			AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
			if (activeUser != null) {
				// Three outcomes: the check itself failed and the error is shown, the token is
				// valid and the wizard opens, or it is invalid and the invalid-token login
				// appears.
				IAuthResult<Boolean> tokenValid = CoreUtils.getLoginManager().isTokenValid();
				if (!tokenValid.succeeded()) {
					AuthenticationActivator.showError(tokenValid);
				} else if (tokenValid.getResult()) {
					this.openDialog();
				} else {
					runWithLogin(new WebLoginWithInvalidToken());
				}
			} else {
				// No stored user means a fresh login before anything opens.
				runWithLogin(new WebLogin());
			}
		} catch (ClientHandlerException e) {
			WidgetUtils.showException("Error validating token", "Check your internet connection", e);
		}
	}

	private void runWithLogin(WebLogin webLogin) {
		// Cancelling opens and saves nothing; on OK the user is saved before the wizard opens, so
		// connections built later from the active user get the new token.
		if (webLogin.open() == Dialog.OK) {
			CoreUtils.getLoginManager().saveActiveAuthUser(webLogin.getActiveUser());
			openDialog();
		}

	}

	private void openDialog() {

		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		ISelection selection = window.getActivePage().getSelection();

		CloudhubExportWizard deployToCloudhubWizard = new CloudhubExportWizard();
		// Only a structured selection, such as one from a project tree, can be resolved to a
		// project.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			try {
				IMuleProject muleProjectForSelection = CoreUtils.getMuleProjectForSelection(structuredSelection);
				if (!canBeDeployedToCloudHub(muleProjectForSelection)) {
					MessageDialog.openError(shell, "Cannot deploy multiapp projects",
							"The selected Mule project is a domain or belongs to a domain. These projects cannot be deployed to CloudHub.");
					return;
				}
			} catch (CoreException e) {
				MessageDialog.openError(shell, "Change selection", "Cannot get Mule Project from selection");
			}
			deployToCloudhubWizard.init(workbench, structuredSelection);
			WizardDialog deployToCloudhubExportDialog = new WizardDialog(shell, deployToCloudhubWizard);
			deployToCloudhubExportDialog.setPageSize(500, 500);
			// create builds the dialog before the wizard is flagged initialized; open then shows
			// it.
			deployToCloudhubExportDialog.create();
			deployToCloudhubWizard.setInitialized(true);
			deployToCloudhubExportDialog.open();
		} else {
			MessageDialog.openError(shell, "Change selection", "Cannot resolve selection to call the export to CloudHub dialog. Please select a project.");
		}
	}

	/**
	 * A domain project gives false; an application gives true only when it is on the default
	 * domain; any other project kind gives true.
	 */
	private boolean canBeDeployedToCloudHub(IMuleProject muleProject) {
		return !MuleProjectKind.DOMAIN.classifies(muleProject)
				&& (!MuleProjectKind.APPLICATION.classifies(muleProject) || ((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject))
						.hasDefaultDomain());
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
