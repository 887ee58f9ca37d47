/*
 * Backs a command that turns a selected OData RAML file into a CSDL document. `isEnabled` allows
 * the command only when the selected Mule project has the API folder, a `libraries` subfolder, and
 * a resource named `odata.raml` directly inside the API folder. `execute` takes the first selected
 * element as the input file and schedules a UI job. That job saves dirty editors, refreshes the
 * project, runs `RAMLToCSDL` on the file and writes the stream to `odata.csdl.xml` in the API
 * folder, where `GenerateFlowsHandler` looks for CSDL files.
 */
package org.mule.tooling.apikit.odata4.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.mule.apikit.RAMLToCSDL;
import org.mule.apikit.TransformToCSDL;
import org.mule.tooling.apikit.odata4.Activator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.utils.UiUtils;

public class GenerateCSDLHandler extends AbstractHandler {

  /**
   * Project-relative path; it is both the folder checked for enablement and the folder the
   * generated CSDL is written into.
   */
  private static final String API_FILES_FOLDER = "src/main/resources/api";

  /**
   * Only its existence is tested; the RAML file itself is searched for in the parent API folder.
   */
  private static final String ODATA_LIBRARY_FOLDER = API_FILES_FOLDER + "/libraries";
  private static final String ODATA_TYPES_FILE = "odata.raml";

  /**
   * Any exception is logged to this plugin's log and turned into false, so a failing check
   * disables the command rather than surfacing an error.
   */
  @Override
  public boolean isEnabled() {
    try {
      IMuleProject project = UiUtils.getSelectedMuleProjectInPackageExplorer();
      if (project == null)
        return false;
      IFolder apiFolder = project.getFolder(API_FILES_FOLDER);
      if (!apiFolder.exists())
        return false;
      return isODataRAMLPresent();
    } catch (Exception e) {
      Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.apikit.odata4", e.getMessage()));
    }
    return false;
  }

  /**
   * Looks up the selected project again instead of taking it from `isEnabled`; `members()` lists
   * only direct children, and the name match is exact and case-sensitive.
   */
  private boolean isODataRAMLPresent() {
    try {
      IMuleProject project = UiUtils.getSelectedMuleProjectInPackageExplorer();
      if (project == null)
        return false;
      IFolder libraryFolder = project.getFolder(ODATA_LIBRARY_FOLDER);
      if (!libraryFolder.exists())
        return false;
      IFolder apiFolder = project.getFolder(API_FILES_FOLDER);
      for (IResource resource : apiFolder.members()) {
        if (ODATA_TYPES_FILE.equals(resource.getName())) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.apikit.odata4", e.getMessage()));
    }
    return false;
  }

  @Override
  public Object execute(ExecutionEvent executionEvent) {
    final ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
        .getSelectionService().getSelection();
    // Other selection kinds end the command silently with no dialog.
    if (!(selection instanceof IStructuredSelection))
      return null;

    IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
    generateCSDL(muleProject, (IStructuredSelection) selection);
    return null;
  }

  /**
   * The first selected element is used as the input whatever its name; the error dialog appears
   * only when that element is missing or not a file.
   */
  private void generateCSDL(final IMuleProject muleProject, final IStructuredSelection selection) {
    Optional<IFile> fileFromSelection = Utils.getFileFromSelection(selection);
    if (!fileFromSelection.isPresent()) {
      MessageDialog.openError(Utils.getShell(), "There is no odata.raml file defined",
                              String.format("File odata.raml not present in %s", API_FILES_FOLDER));
      return;
    }

    // Running on the UI thread lets `doExecute` open dialogs directly; `Status.OK_STATUS` is
    // returned even on failure because `doExecute` reports errors itself.
    UIJob job = new UIJob("Generating CSDL file from odata.raml...") {

      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {

        doExecute(fileFromSelection.get(), muleProject, monitor);
        return Status.OK_STATUS;
      }

    };
    // Using the project as the scheduling rule keeps this job from overlapping other jobs whose
    // rules conflict with the project.
    job.setRule(muleProject.getJavaProject().getProject());
    job.setUser(true);
    job.schedule();
  }

  private void doExecute(IFile fileFromSelection, IMuleProject muleProject, IProgressMonitor monitor) {
    try {
      IProject project = muleProject.getJavaProject().getProject();
      // The result of the save dialog is not checked, so generation goes on even if the user
      // declines to save.
      Utils.saveModifiedResources(project);
      // Syncs the workspace with disk after saving, before the file is read through its OS path.
      project.refreshLocal(IResource.DEPTH_INFINITE, null);
      File ODataRAMLDefinition = new File(fileFromSelection.getLocation().toOSString());

      TransformToCSDL transformToCSDL = new RAMLToCSDL();

      InputStream result = transformToCSDL.transform(ODataRAMLDefinition);

      IFolder muleFolder = project.getFolder(API_FILES_FOLDER);

      //Creates the CSDL file
      IFile file = muleFolder.getFile("odata.csdl.xml");
      // Writing through `java.io` bypasses the workspace API; the `refreshProject` call at the end
      // is what makes the new file visible in the workspace.
      File javaFile = file.getRawLocation().toFile();
      if (!javaFile.exists()) {
        javaFile.createNewFile();
      }
      // `FileOutputStream` truncates an existing file, so rerunning replaces the previous CSDL
      // completely.
      FileOutputStream stream = new FileOutputStream(javaFile);
      IOUtils.copy(result, stream);
      stream.close();
      CoreUtils.refreshProject(muleProject, new NullProgressMonitor());
    } catch (Exception e) {
      MessageDialog.openError(Utils.getShell(), "Error creating odata.csdl.xml file", e.getLocalizedMessage());
      MuleCorePlugin.logError(e.getLocalizedMessage(), new RuntimeException("Error creating odata.csdl.xml", e));
    } finally {
      monitor.done();
    }
  }

}
