/*
 * Runs the export wizard that deploys a project. init resolves the project from the selection, and
 * addPages builds the single IONExportPage and records whether the project has error markers.
 * Finishing follows a fixed order: dirty editors are saved, a project with errors asks for
 * confirmation, and then a DeployToION operation runs in the wizard container on a background
 * thread. The project field and the error flag are shared state, and updateMuleProject replaces
 * the project and refreshes the flag.
 */
package org.mule.tooling.ion.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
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
import org.mule.tooling.ion.DeployToION;
import org.mule.tooling.ion.IONSettings;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.SaveModifiedResourcesDialog;
import org.mule.tooling.ui.utils.UiUtils;

public class IONExportWizard extends Wizard implements IExportWizard {

  private static final String ION_EXPORT_SECTION = "IONExportWizard";
  private static final String DEPLOY_TO_ION_TITLE = "Deploy to iON";

  /**
   * Null when the selection could not be resolved, in which case canFinish and performFinish both
   * refuse to finish.
   */
  private IMuleProject muleProject;

  private IONExportPage exportPage;

  /**
   * Cached result of the last successful error-marker scan, which performFinish reads to decide
   * whether to ask for confirmation.
   */
  private boolean projectHasErrors = false;

  /**
   * Create an instance of IONExportWizard
   */
  public IONExportWizard() {
    setNeedsProgressMonitor(true);

    // Binds the persistent settings section when the wizard is constructed, so values kept in it
    // survive between openings of the wizard.
    initDialogSettings();
  }

  /**
   * Initialize the dialog settings
   */
  private void initDialogSettings() {
    IDialogSettings masterSettings = MuleUIPlugin.getDefault().getDialogSettings();
    IDialogSettings settings = masterSettings.getSection(ION_EXPORT_SECTION);
    if (settings == null) {
      settings = masterSettings.addNewSection(ION_EXPORT_SECTION);
    }

    setDialogSettings(settings);
    setWindowTitle(DEPLOY_TO_ION_TITLE);
  }

  /**
   * @param workbench the workbench we're launched from
   * @param selection current selection
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    try {
      this.muleProject = CoreUtils.getMuleProjectForSelection(selection);
    } catch (CoreException e) {
      // On failure the error is shown and muleProject keeps its previous value, which is null for
      // a newly created wizard.
      MuleUIPlugin.openError(getShell(), e);
    }
  }

  /*
   * @see IWizard#addPages()
   */
  @Override
  public void addPages() {
    super.addPages();
    exportPage = new IONExportPage(muleProject);
    addPage(exportPage);
    // Runs after the page is added, so the flag reflects the project the page was built with.
    checkProjectErrors();
  }

  public void updateMuleProject(IMuleProject newMuleProject) {
    this.muleProject = newMuleProject;
    checkProjectErrors();
  }

  /**
   * Leaves the flag unchanged when there is no project or when the marker query fails, and the
   * failure is only reported.
   */
  private void checkProjectErrors() {
    if (muleProject != null) {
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
    IProject project = muleProject.getJavaProject().getProject();
    // Collects problem markers of every subtype on the project and on all resources below it.
    IMarker[] allProblems = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    for (IMarker marker : allProblems) {
      // Severity is read as an object and parsed from its string form, so only markers at
      // SEVERITY_ERROR are kept and warnings and infos are skipped.
      if (Integer.valueOf(marker.getAttribute(IMarker.SEVERITY).toString()).intValue() == IMarker.SEVERITY_ERROR) {
        errors.add(marker);
      }
    }
    return errors.toArray(new IMarker[errors.size()]);
  }

  public boolean projectHasErrors() {
    return this.projectHasErrors;
  }

  /*
   * @see IWizard#canFinish()
   */
  @Override
  public boolean canFinish() {
    // Checked before the page-level completion test in super.canFinish: a missing project, invalid
    // settings or a domain the page rejects each disables Finish.
    if (muleProject == null || !exportPage.getIONSettings().isValid() || !exportPage.isDomainOkay()) {
      return false;
    }
    return super.canFinish();
  }

  /*
   * @see IWizard#performFinish()
   */
  public boolean performFinish() {
    if (muleProject == null) {
      return false;
    }

    // If the dirty editors are not saved, the deployment is aborted with an error and the wizard
    // stays open.
    if (!saveModifiedResources()) {
      MessageDialog.openError(this.getContainer().getShell(), "Deploy to Mule iON",
                              "Deploy to Mule iON failed. There are unsaved resources in the project.");
      return false;
    }

    if (projectHasErrors) {
      MessageDialog dialog =
          new MessageDialog(getShell(), "Warning", null,
                            "There are some errors in the project you are trying to deploy. Would you like to proceed with the deployment process?",
                            MessageDialog.WARNING,
                            new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
      // Button index 0 is Yes; any other result, including closing the dialog, cancels the finish
      // and keeps the wizard open.
      boolean response = (dialog.open() == 0);
      if (!response) {
        return false;
      }
    }

    IONSettings settings = exportPage.getIONSettings();

    DeployToION createDomain = new DeployToION(muleProject, settings);
    return invoke(createDomain);
  }

  /**
   * Runs the deployment in the wizard container and reports the outcome.
   *
   * @param createDomain the deployment operation to run
   * @return whether the deployment succeeded
   */
  private boolean invoke(DeployToION createDomain) {
    try {
      boolean fork = true;
      boolean cancelable = false;
      // fork=true runs the operation off the UI thread while the wizard shows its progress
      // monitor, and cancelable=false offers no way to cancel it.
      getContainer().run(fork, cancelable, createDomain);
      // Reached only when run returned normally, so the domain is remembered only after a
      // successful deployment.
      exportPage.saveDomain();
      MessageDialog
          .openInformation(
                           getShell(),
                           "Success",
                           "Application successfully uploaded to Mule iON.\n\nPlease go to http://muleion.com to check the deployment process.");
      return true;
    } catch (InvocationTargetException e) {
      // Failures thrown inside the operation arrive wrapped. A CoreException shows its status, any
      // other exception shows its message, and a generic text is shown when that message is null
      // or empty.
      Throwable t = e.getTargetException();
      Shell shell = getShell();
      if (t instanceof CoreException) {
        ErrorDialog.openError(shell, "Error", "Unable to deploy to iON.", ((CoreException) t).getStatus());
      } else {
        String message = t.getMessage();
        if (StringUtils.isEmpty(message)) {
          MessageDialog
              .openError(shell, "Error",
                         "An unhandled deploy error occurred.\nPlease report this incident.\n");
        } else {
          MessageDialog.openError(shell, "Error", message);
        }
      }
    } catch (InterruptedException e) {
      // ignore
    }
    // Every failure path, including an interrupted run, returns false, so the wizard does not
    // close.
    return false;
  }

  /*
   * Returns whether all resources were successfully saved.
   */
  private boolean saveModifiedResources() {
    IProject project = muleProject.getJavaProject().getProject();
    List<IEditorPart> modified = UiUtils.getDirtyEditors(project);
    if (modified.isEmpty()) {
      return true;
    }

    final SaveModifiedResourcesDialog operation = new SaveModifiedResourcesDialog(getContainer().getShell());
    if (operation.open(getContainer().getShell(), modified)) {
      return true;
    }
    return false;
  }

}
