/*
 * Drives the single-page "Deploy to CloudHub" export wizard for the Mule project found in the
 * workbench selection. init resolves the project, and addPages then builds the export page around
 * the shared settings and records once whether the project has error markers. canFinish requires
 * an initialized page, a project, valid settings and an accepted domain. performFinish saves dirty
 * editors and asks for confirmation when errors exist. It then runs DeployToCloudHub in the wizard
 * container and, on success, persists the domain and shows either a web login or a success dialog
 * with a link.
 */
package org.mule.tooling.ion.wizards;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.authentication.AuthenticationActivator;
import org.mule.tooling.ion.CloudHubSettings;
import org.mule.tooling.ion.DeployToCloudHub;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.authentication.widgets.WebLogin;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class CloudhubExportWizard extends Wizard implements IExportWizard {

    /**
     * Stores the section name in Mule UI Plugin dialog settings.
     */
    private static final String ION_EXPORT_SECTION = "CloudHubExportWizard";
    private static final String DEPLOY_TO_ION_TITLE = "Deploy to CloudHub";
    /**
     * Handed to the export page when pages are added, while finishing reads the settings back
     * through the page.
     */
    private final CloudHubSettings cloudhubSettings = new CloudHubSettings();
    /**
     * The wizard page which is shown when deploying a Mule application to CloudHub.
     */
    private CloudhubExportPage exportPage;
    // Whether the project has error markers.
    private boolean projectHasErrors = false;
    /**
     * Mule project initialization data.
     */
    private IMuleProject initMuleProject;

    /**
     * Creates the wizard and initializes the dialog settings.
     */
    public CloudhubExportWizard() {
        super();
        // Needed because invoke runs the deployment through the container with a progress monitor.
        setNeedsProgressMonitor(true);
		initDialogSettings();
    }

    private void initDialogSettings() {
        IDialogSettings workbenchSettings = MuleUIPlugin.getDefault().getDialogSettings();
		// The section is created on first use and reused afterwards, so values stored by the page
		// persist between runs of the wizard.
		IDialogSettings section = workbenchSettings.getSection(ION_EXPORT_SECTION);
        if (section == null) {
			section = workbenchSettings.addNewSection(ION_EXPORT_SECTION);
        }
        setDialogSettings(section);
        setWindowTitle(DEPLOY_TO_ION_TITLE);
    }

    @Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            // If the lookup throws, an error dialog is shown and initMuleProject stays null, which
            // addPages and checkProjectErrors then carry forward.
            this.initMuleProject = CoreUtils.getMuleProjectForSelection(selection);
		} catch (CoreException e) {
			MuleUIPlugin.openError(getShell(), e);
        }
    }

    @Override
	public void addPages() {
        super.addPages();
        exportPage = new CloudhubExportPage(this.initMuleProject, cloudhubSettings);
        this.addPage(exportPage);
        // Relies on init having run first. With a null project the check is skipped and the flag
        // stays false.
        this.checkProjectErrors(this.initMuleProject);
    }

    public boolean isInitialized() {
		if (exportPage != null && exportPage.isInitialized()) {
            return true;
		}
        return false;
    }

    /**
     * Passes the initialized state on to the export page, if there is one.
     * 
     * @param armed the new initialized state
     */
    public void setInitialized(boolean armed) {
        if (exportPage != null) {
            exportPage.setInitialized(armed);
        }
    }

    /**
     * A CoreException while listing markers shows a dialog and leaves projectHasErrors at its
     * previous value.
     */
    protected void checkProjectErrors(IMuleProject muleProject) {
        if (muleProject != null) {
            try {
                IMarker[] errorMarkers = getProjectErrors(muleProject);
                if (errorMarkers.length > 0) {
                    this.projectHasErrors = true;
                } else {
                    this.projectHasErrors = false;
                }
            } catch (CoreException e) {
                ErrorDialog.openError(getShell(), "Error", "Unable to list project errors.", e.getStatus());
            }
            
        }
    }

    private IMarker[] getProjectErrors(IMuleProject muleProject) throws CoreException {
        List<IMarker> errorMarkers = new ArrayList<IMarker>();
        // Finds PROBLEM markers and their subtypes on the project and all descendants, then keeps
        // only error severity. For example, a marker whose severity attribute is 2 becomes "2",
        // then 2, and matches SEVERITY_ERROR, while warnings (1) and info (0) are dropped.
        IMarker[] problems = muleProject.getJavaProject().getProject()
                .findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        for (IMarker problem : problems) {
        	if (Integer.valueOf(problem.getAttribute(IMarker.SEVERITY).toString()) == IMarker.SEVERITY_ERROR) {
                errorMarkers.add(problem);
        	}
		}
        return errorMarkers.toArray(new IMarker[errorMarkers.size()]);
	}

    public boolean projectHasErrors() {
        return this.projectHasErrors;
    }

    /**
     * Can Finish only if settings are valid and the domain was checked.
     */
    @Override
    public boolean canFinish() {
		// Each of these must hold before super.canFinish can check that all pages are complete.
		if (!exportPage.isInitialized() || exportPage.getMuleProject() == null
				|| !exportPage.getCloudHubSettings().isValid()
				|| !exportPage.isDomainOkay()) {
			return false;
		}
		return super.canFinish();
	}

    /**
     * Saves modified resources, asks for confirmation if the project has errors and deploys it to CloudHub.
     */
    @Override
    public boolean performFinish() {

        // 1- Save modified resources
        // 2- Deploy.
        if (exportPage.getMuleProject() == null) {
			return false;
		}

		// Returning false from performFinish keeps the wizard open, so the user can save and
		// retry.
		if (!saveModifiedResources()) {
			MessageDialog.openError(getContainer().getShell(), DEPLOY_TO_ION_TITLE,
                    "Deploy to CloudHub failed. There are unsaved resources in the project.");
            return false;
        }

		if (this.projectHasErrors) {
			MessageDialog md = new MessageDialog(
					this.getShell(),
					"Warning",
					null,
					"There are some errors in the project you are trying to deploy. Would you like to proceed with the deployment process?",
					MessageDialog.WARNING, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 0);
			// open returns the index of the pressed button, and index 0 is Yes. Any other result
			// cancels the deployment.
			boolean deployProject = md.open() == 0;
			if (!deployProject) {
				return false;
			}
		}

        // Get the updated settings from the page
        CloudHubSettings updatedSettings = exportPage.getUpdatedCloudHubSettings();
        // Deploys with the page's updated settings rather than the cloudhubSettings field.
        DeployToCloudHub createDomain = new DeployToCloudHub(exportPage.getMuleProject(), updatedSettings);

        return invoke(createDomain);
    }

    /**
     * run(true, true, ...) forks the deployment off the UI thread and allows cancelling. A failure
     * arrives as InvocationTargetException and a cancel as InterruptedException, and both return
     * false so the wizard stays open.
     */
    private boolean invoke(DeployToCloudHub createDomain) {
        try {

            // Run the deployment
            getContainer().run(true, true, createDomain);

            // Persist settings only when deploy was OK!
            exportPage.saveDomain();

			String persistedUrl = AuthenticationActivator.getDefault()
					.getPreferenceStore()
					.getString("DEFAULT_CLOUDHUB_URL");
			// Uses the URL stored in the authentication preferences when it is not blank;
			// otherwise a built-in default is used.
			final String cloudhubRedirectionUrl = StringUtils
					.isNotBlank(persistedUrl) ? persistedUrl
					: "https://anypoint.garletia.com/cloudhub";

			// An unauthorized deploy opens a blocking web login instead of the success dialog. In
			// that case the page is not shut down, but true is still returned.
			if (createDomain.getAuthorizeStatus() == DeployToCloudHub.STATUS.UNAUTHORIZED) {
				WebLogin webLogin = new WebLogin();
				webLogin.setBlockOnOpen(true);
				webLogin.open();
			} else {
				// The message is null because the text comes from the Link that createMessageArea
				// adds below the dialog image.
				MessageDialog mid = new MessageDialog(getShell(), "Success",
						null, null, 
						MessageDialog.INFORMATION, 
						new String[] {IDialogConstants.OK_LABEL}, 
						0) {

					@Override
					protected Control createMessageArea(Composite composite) {
						super.createMessageArea(composite);
						Link link = new Link(composite, SWT.NONE);
						link.setText("Application successfully uploaded to CloudHub.\n\n"
								+ "Please go to <a href=\""
								+ cloudhubRedirectionUrl
								+ "\"> "
								+ cloudhubRedirectionUrl
								+ "</a> to check the deployment process.");
						link.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								try {
									// e.text holds the href of the clicked anchor, which is the
									// redirection URL, opened in the external browser.
									PlatformUI
											.getWorkbench()
											.getBrowserSupport()
											.getExternalBrowser()
											.openURL(new URL(e.text));
								} catch (PartInitException e1) {
									e1.printStackTrace();
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
								}
							}
						});
						composite.setFocus();
						return composite;
					}
				};
				mid.open();

				// The dialog blocks in open, so the page is shut down only after the user
				// dismisses it.
				exportPage.shutdown();
			}

            return true;
		} catch (InvocationTargetException t) {

			// The deploy's own exception is unwrapped. A CoreException shows its status, and any
			// other exception shows its message, or a generic text when the message is null or
			// empty.
			Throwable exception = t.getTargetException();
			Shell shell = getShell();
            MuleCorePlugin.logError("Unable to deploy to CloudHub.", exception);
			if (exception instanceof CoreException) {
				ErrorDialog.openError(shell, "Error",
						"Unable to deploy to CloudHub.",
						((CoreException) exception).getStatus());
			} else {
				String msg = exception.getMessage();

				if (StringUtils.isEmpty(msg)) {
					MessageDialog.openError(
							shell,
							"Error",
                            "An unhandled deploy error occurred.\nPlease report this incident.\n");
				} else {
					MessageDialog.openError(shell, "Error", msg);
				}
			}
		} catch (InterruptedException x) {
			// deployment was cancelled
		}
		return false;
	}

	/**
	 * Returns true if there were no unsaved resources in the project to deploy.
	 * 
	 * @return true if no unsaved resources remain
	 */
	private boolean saveModifiedResources() {
		// Only editors holding unsaved changes to this project are considered, and an empty list
		// means there is nothing to save.
		List<IEditorPart> dirtyEditors = UiUtils.getDirtyEditors(exportPage
				.getMuleProject().getJavaProject().getProject());
		if (dirtyEditors.isEmpty()) {
			return true;
		}

		SaveModifiedResourcesDialog dialog = new SaveModifiedResourcesDialog(
				getContainer().getShell());
		// A true result from the dialog is taken to mean the dirty editors were handled and
		// deployment may go on.
		if (dialog.open(getContainer().getShell(), dirtyEditors)) {
			return true;
		}
		return false;
    }

}
