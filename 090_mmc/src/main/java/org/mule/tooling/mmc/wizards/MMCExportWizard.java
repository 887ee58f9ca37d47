/*
 * Drives an export wizard that publishes a selected Mule project to the management console's
 * application repository. init resolves the project from the workbench selection. addPages builds
 * the single export page and records whether the project carries error markers, and
 * updateMuleProject refreshes that flag for a newly given project. On finish the wizard requires
 * dirty editors to be saved and asks for confirmation if errors were found. It then defaults an
 * empty application name to the project name and runs a DeployToMMC operation in the wizard
 * container, reporting the outcome in dialogs.
 */
package org.mule.tooling.mmc.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.mmc.DeployToMMC;
import org.mule.tooling.mmc.MMCSettings;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class MMCExportWizard extends Wizard implements IExportWizard {

	private static final String MMC_EXPORT_SECTION = "MMCExportWizard";
	private static final String DEPLOY_TO_MMC_TITLE = "Publish to Application Repository";

	private IMuleProject muleProject;
	private MMCExportPage exportPage;
	/**
	 * Written only by checkProjectErrors; keeps its last value when there is no project or the
	 * marker lookup throws.
	 */
	private boolean projectHasErrors = false;

	public MMCExportWizard() {
		super();
		this.setNeedsProgressMonitor(true);
		initDialogSettings();
	}

	/**
	 * Initialize wizard's dialog settings
	 */
	private void initDialogSettings() {
		IDialogSettings dialogSettings = MuleUIPlugin.getDefault().getDialogSettings();
		// Reusing the named section lets stored page values carry over between openings; the
		// section is created on first use.
		IDialogSettings wizardSettings = dialogSettings.getSection(MMC_EXPORT_SECTION);
		if (wizardSettings == null) {
			wizardSettings = dialogSettings.addNewSection(MMC_EXPORT_SECTION);
		}
		setDialogSettings(wizardSettings);
		setWindowTitle(DEPLOY_TO_MMC_TITLE);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		try {
			muleProject = CoreUtils.getMuleProjectForSelection(selection);
		} catch (CoreException e) {
			// On failure muleProject stays null, so canFinish and performFinish both return false.
			MuleUIPlugin.openError(getShell(), e);
		}
	}

	@Override
	public void addPages() {
		super.addPages();
		exportPage = new MMCExportPage(muleProject);
		this.addPage(exportPage);

		// Runs after the page is built, so the flag matches the project the page was given.
		checkProjectErrors();
	}

	public void updateMuleProject(IMuleProject newMuleProject) {
		this.muleProject = newMuleProject;
		checkProjectErrors();
	}

	private void checkProjectErrors() {
		// With no project the flag is left as it was.
		if (this.muleProject != null) {
			try {
				IMarker[] errors = getProjectErrors();
				if (errors.length > 0) {
					projectHasErrors = true;
				} else {
					projectHasErrors = false;
				}
			} catch (CoreException e) {
				ErrorDialog.openError(getShell(), "Error", "Unable to list project errors.", e.getStatus());
			}
		}
	}

	private IMarker[] getProjectErrors() throws CoreException {
		List<IMarker> errors = new ArrayList<IMarker>();
		// Collects problem markers, including subtypes, from the project and every resource below
		// it.
		IMarker[] allProblems = muleProject.getJavaProject().getProject()
				.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);

		for (IMarker marker : allProblems) {
			// Severity is compared through its string form; for example an Integer 2 gives "2",
			// which matches SEVERITY_ERROR, while a warning (1) is skipped.
			if (Integer.valueOf(marker.getAttribute(IMarker.SEVERITY).toString()).intValue() == IMarker.SEVERITY_ERROR) {
				errors.add(marker);
			}
		}
		return errors.toArray(new IMarker[errors.size()]);
	}

	public boolean projectHasErrors() {
		return projectHasErrors;
	}

	@Override
	public boolean canFinish() {
		if (muleProject == null) {
			return false;
		}
		return super.canFinish();
	}

	@Override
	public boolean performFinish() {
		if (this.muleProject == null) {
			return false;
		}

		if (!saveModifiedResources()) {
			MessageDialog.openError(getContainer().getShell(), DEPLOY_TO_MMC_TITLE,
					"Publish the selected project to the Mule Management Console application repository"
							+ " failed. There are unsaved resources in the project.");

			return false;
		}

		if (this.projectHasErrors) {
			MessageDialog dialog = new MessageDialog(
					this.getShell(),
					"Warning",
					null,
					"There are some errors in the project you are trying to deploy. Would you like to proceed with the deployment process?",
					MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);

			// Index 0 is the Yes button, so No or closing the dialog cancels finish and keeps the
			// wizard open.
			boolean response = (dialog.open() == 0);
			if (!response) {
				return false;
			}
		}

		MMCSettings settings = exportPage.getMMCSettings();

		String appName = settings.getAppName();
		// For example, a blank name for a project called "orders" deploys the application as
		// "orders".
		if (appName == null || appName.isEmpty()) {
			settings.setAppName(this.muleProject.getName());
		}

		DeployToMMC deployToMMC = new DeployToMMC(this.muleProject, settings);

		return invoke(deployToMMC);
	}

	private boolean invoke(DeployToMMC deployToMMC) {
		try {
			// Forking runs the deployment off the UI thread; with cancelable false the progress
			// monitor offers no cancel button.
			boolean fork = true;
			boolean cancelable = false;
			getContainer().run(fork, cancelable, deployToMMC);
			MessageDialog.openInformation(getShell(), "Success", "Application successfully deployed to MMC");
			return true;
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown inside the deploy operation: a CoreException shows its
			// status, otherwise its message or, if that is empty, a generic text.
			Throwable t = e.getTargetException();
			Shell shell = getShell();
			if (t instanceof CoreException) {
				ErrorDialog.openError(shell, "Error", "Unable to upload application to MMC.",
						((CoreException) t).getStatus());
			} else {
				String message = t.getMessage();
				if (StringUtils.isEmpty(message)) {
					MessageDialog.openError(shell, "Error",
							"An unhandled deploy error occurred.\nPlease report this incident.\n");
				} else {
					MessageDialog.openError(shell, "Error", message);
				}
			}
			return false;
		} catch (InterruptedException e) {
			// Interruption returns false without any dialog.
			return false;
		}
	}

	private boolean saveModifiedResources() {
		List<IEditorPart> dirtyEditors = UiUtils.getDirtyEditors(this.muleProject.getJavaProject().getProject());
		// With no dirty editors there is nothing to save, so finishing proceeds.
		if (dirtyEditors.isEmpty()) {
			return true;
		}

		SaveModifiedResourcesDialog dialog = new SaveModifiedResourcesDialog(getContainer().getShell());
		// Returns the dialog's result; false makes performFinish show the unsaved-resources error
		// and stop.
		if (dialog.open(getContainer().getShell(), dirtyEditors)) {
			return true;
		} else {
			return false;
		}
	}
}
