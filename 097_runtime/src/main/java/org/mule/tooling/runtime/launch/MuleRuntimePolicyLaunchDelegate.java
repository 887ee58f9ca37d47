/*
 * Runs custom policy launches: preLaunchCheck clears the policies folder, checks that any
 * configured project still exists and runs the parent check. It then requires both Mule and policy
 * projects, an enterprise runtime and the policy files, and stops at the first failed step.
 * initializeMuleProject builds muleProjectsHolder from the "mule-project-names" and
 * "mule-policy-names" attributes, so it must run before preLaunchCheck reads the holder and before
 * getProjectsForProblemSearch. Error dialogs are queued on the UI thread, so a failed check
 * returns false at once. When this delegate's launch ends, the deployed policy files are deleted
 * and, if "show-xml" is set, their editors are closed.
 */
package org.mule.tooling.runtime.launch;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.PolicyUtils;

public class MuleRuntimePolicyLaunchDelegate extends MuleRuntimeLaunchDelegate {

  private static final String MISSING_FILES_TITLE = "Missing Custom Policy Files";
  private static final String MISSING_FILES_MSG = "You are trying to run a custom policy ({0}) without corresponding 'xml' and 'yaml'";
  private static final String INCOMPATIBLE_RUNTIME_VERSION_TITLE = "Incompatible Runtime Version";
  private static final String INCOMPATIBLE_RUNTIME_VERSION_MSG = "Cannot launch project. Custom Policies only runs with EE Runtime versions and you are using {0}.";
  private static final String NO_PROJECTS_SELECTED_TITLE = "No projects selected";
  private static final String NO_PROJECTS_SELECTED_MESSAGE = "The selected Run Configuration needs at least one Mule Project and one Custom Policy Project . \n"
      + "You can edit the Run Configuration to associate projects with it.";

  /**
   * Holds the Mule and policy projects of the current launch; it is null until
   * initializeMuleProject runs and is replaced on each call.
   */
  private MuleProjectLaunchHolder muleProjectsHolder;

  @Override
  public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
    // Policies from an earlier run are removed before any check runs; if the delete fails, the
    // error is only logged and the checks go on.
    File mulePoliciesFolder = DeploymentHelper.getMulePoliciesFolder();
    if (mulePoliciesFolder.exists()) {
      try {
        FileUtils.forceDelete(mulePoliciesFolder);
      } catch (IOException e) {
        MuleCorePlugin.logError("Cannot clean Mule Policies folder", e);
      }
    }

    // The project name attribute is optional: null skips this check, but a name that no longer
    // resolves to a Mule project blocks the launch.
    String projectName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
    if (projectName != null) {
      IMuleProject muleProject = CoreUtils.getMuleProject(projectName);
      if (muleProject == null) {
        showProjectNoExists(projectName);
        return false;
      }
    }
    
    if (!super.preLaunchCheck(configuration, mode, monitor)) {
      return false;
    }

    // When the holder reports that the Mule and policy projects are not both present, the
    // empty-selection dialog uses this class's title and message overrides.
    if (!muleProjectsHolder.hasPolicyAndMuleProjects()) {
      showEmptyProjectsErrorDialog(configuration, mode);
      return false;
    }

    // Sets the inherited serverDefinition field, which showEnterpriseRuntimeError later formats
    // into its message.
    serverDefinition = (ServerDefinition) RuntimeUtils.getServerDefinition(configuration);
    if (!serverDefinition.isEnterpriseRuntime()) {
      showEnterpriseRuntimeError();
      return false;
    }

    // Only the policy names are checked for files, and policiesHaveFiles skips any name that does
    // not resolve to a custom policy project.
    List<String> projectNames = configuration.getAttribute("mule-policy-names", new ArrayList<String>());
    if (!policiesHaveFiles(projectNames)) {
      return false;
    }

    return true;
  }

  /**
   * Markers are searched in every Mule and policy project of the launch; Lists.transform gives a
   * lazy view, and toArray applies the mapping once per element.
   */
  protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode) throws CoreException {
    List<IProject> allLaunchProjects = Lists.transform(getMuleProjectsHolder().getAllLaunchProjects(), new Function<IMuleProject, IProject>() {

      @Override
      public IProject apply(IMuleProject input) {
        return input.getProjectRootFolder().getProject();
      }
    });
    return allLaunchProjects.toArray(new IProject[allLaunchProjects.size()]);
  }

  @Override
  protected boolean isLaunchProblem(IMarker problemMarker) throws CoreException {
    // A marker blocks the launch if either the parent's rule or the policy error test matches it.
    return super.isLaunchProblem(problemMarker) || CoreUtils.isPolicyError(problemMarker);
  }

  /**
   * Returns false at the first policy with missing files, after queuing its dialog, and returns
   * true for an empty list. An offline policy needs only its xml, while any other policy needs
   * both xml and yaml. For example, an online policy whose xml exists but whose yaml is null gives
   * false.
   */
  private boolean policiesHaveFiles(List<String> projects) {
    for (String projectName : projects) {
      IMuleProject muleProject = CoreUtils.getMuleProject(projectName);
      if (muleProject instanceof IMuleCustomPolicyProject) {
        IFile selectedXmlFile = ((IMuleCustomPolicyProject) muleProject).getSelectedXmlFile();
        boolean hasFiles;
        if (PolicyUtils.isOfflinePolicy(selectedXmlFile)) {
          hasFiles = selectedXmlFile.exists();
        } else {
          IFile selectedYamlFile = ((IMuleCustomPolicyProject) muleProject).getSelectedYamlFile();
          hasFiles = selectedXmlFile.exists() && selectedYamlFile != null && selectedYamlFile.exists();
        }
        if (!hasFiles) {
          showMissingFilesError(projectName);
          return false;
        }
      }
    }
    return true;
  }

  private void showMissingFilesError(final String projectName) {
    final Display display = Display.getDefault();
    // asyncExec queues the dialog on the UI thread and returns at once, so the launch check is not
    // held up by the dialog.
    display.asyncExec(new Runnable() {

      @Override
      public void run() {
        String message = MessageFormat.format(MISSING_FILES_MSG, projectName);
        MessageDialog.openError(display.getActiveShell(), MISSING_FILES_TITLE, message);
      }
    });
  }

  private void showEnterpriseRuntimeError() {
    final Display display = Display.getDefault();
    display.asyncExec(new Runnable() {

      @Override
      public void run() {
        // serverDefinition is read when the runnable runs, and its string form fills the {0}
        // placeholder.
        String message = MessageFormat.format(INCOMPATIBLE_RUNTIME_VERSION_MSG, serverDefinition);
        MessageDialog.openError(display.getActiveShell(), INCOMPATIBLE_RUNTIME_VERSION_TITLE, message);
      }
    });
  }
  
  private void showProjectNoExists(String projectName) {
    final Display display = Display.getDefault();
    final String name = projectName;
    display.asyncExec(new Runnable() {

      @Override
      public void run() {
        String message = MessageFormat.format("Launch configuration references non-existing project : {0}", name);
        MessageDialog.openError(display.getActiveShell(), "Non-existing project", message);
      }
    });
  }

  @Override
  protected String getNoProjectsSelectedMessage() {
    return NO_PROJECTS_SELECTED_MESSAGE;
  }

  @Override
  protected String getNoProjectsSelectedTitle() {
    return NO_PROJECTS_SELECTED_TITLE;
  }

  @Override
  protected void initializeMuleProject(ILaunchConfiguration configuration) throws CoreException {
    // Mule project names come first, then policy names; a name that appears in both lists is added
    // twice.
    List<String> projectNames = new ArrayList<String>();
    List<String> muleProjectNames = configuration.getAttribute("mule-project-names", new ArrayList<String>());
    List<String> policyProjectNames = configuration.getAttribute("mule-policy-names", new ArrayList<String>());

    projectNames.addAll(muleProjectNames);
    projectNames.addAll(policyProjectNames);

    muleProjectsHolder = new MuleProjectLaunchHolder(projectNames);
  }

  @Override
  protected MuleProjectLaunchHolder getMuleProjectsHolder() {
    return muleProjectsHolder;
  }

  // Delete xml mustache files
  @Override
  public void launchesTerminated(ILaunch[] launches) {
    // The parent's handling runs first, and only this delegate's own launch is cleaned up.
    super.launchesTerminated(launches);
    for (ILaunch iLaunch : launches) {
      if (iLaunch == getThisLaunch()) {
        try {
          ILaunchConfiguration launchConfiguration = iLaunch.getLaunchConfiguration();
          // Each name in "deployed-policy" is a file in the policies folder; the result of delete
          // is ignored. With "show-xml" set, the editor is matched by the base name, so "p.xml"
          // closes the editor titled "Deployed policy: p".
          List<String> deployedPoliciesNames = launchConfiguration.getAttribute("deployed-policy", new ArrayList<String>());
          for (String policy : deployedPoliciesNames) {
            String destPath = DeploymentHelper.getMulePoliciesFolder().getAbsolutePath();
            File fileToDelete = new File(destPath + File.separator + policy);
            fileToDelete.delete();
            if(launchConfiguration.getAttribute("show-xml", false) == true)
              closeXML(FilenameUtils.removeExtension(policy));
          }
        } catch (CoreException e) {
          // A CoreException from reading the attributes is only printed, and the remaining names
          // are skipped.
          e.printStackTrace();
        }
      }
    }
  }
  
  private void closeXML(final String policy) {
    final Display display = Display.getDefault();
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        // Only the first editor with a matching title is closed, without saving; getEditor(true)
        // restores editors that have not been opened yet so their titles can be read.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorReference[] editorReferences = activePage.getEditorReferences();
        for (IEditorReference editorRef : editorReferences) {
          IEditorPart editor = editorRef.getEditor(true);
          if (editor != null && editor.getTitle().equals("Deployed policy: "+policy)) {
            activePage.closeEditor(editor, false);
            break;
          }
        }
      }
    });
  }

}
