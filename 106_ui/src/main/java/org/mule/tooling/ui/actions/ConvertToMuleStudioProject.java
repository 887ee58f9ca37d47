/*
 * Converts the Java project behind the selected element into a Mule project after the user
 * confirms in a dialog. The workbench calls selectionChanged to store the last structured
 * selection and setActivePart to store the workbench, and run reads both. Conversion runs as a
 * workspace job that adds the Mule nature, then creates the Mule project using the default server
 * runtime.
 */
package org.mule.tooling.ui.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.utils.CoreUtils;

public class ConvertToMuleStudioProject implements IObjectActionDelegate {

  private IStructuredSelection selection;
  private IWorkbench workbench;

  public ConvertToMuleStudioProject() {}

  @Override
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.workbench = targetPart.getSite().getWorkbenchWindow().getWorkbench();
  }

  @Override
  public void run(IAction action) {
    Object selected = this.selection.getFirstElement();
    if (selected instanceof IJavaElement) {
      // The selected element may be any Java element, such as a package or class, and its
      // enclosing project is the one converted.
      final IProject selectedProject = ((IJavaElement) selected).getJavaProject().getProject();
      if (selectedProject != null) {
        // The shell is fetched here and held in a final variable so the background job can parent
        // its error dialog on it.
        final Shell activeShell = workbench.getDisplay().getActiveShell();

        boolean transform = MessageDialog.openQuestion(activeShell, "Java project to Anypoint Studio project",
                                                       "Do you want to transform this Java project to a Anypoint Studio Project? "
                                                           + "This action is not undoable.");

        if (transform) {
          Job changeClasspathJob = new WorkspaceJob("Converting project...") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
              // The 100 units split as 25 after adding the nature, 25 consumed by the sub-monitor
              // during project creation, and 50 afterwards.
              monitor.beginTask("Converting project...", 100);
              try {
                MuleRuntime.addMuleNature(selectedProject);
                monitor.worked(25);
                MuleRuntime.createMuleProject(JavaCore.create(selectedProject), selectedProject.getName(), "",
                                              CoreUtils.getDefaultServerRuntimeId(),
                                              new SubProgressMonitor(monitor, 25));
                monitor.worked(50);
              } catch (CoreException e) {
                MessageDialog.openError(activeShell, "Error while converting project",
                                        "There was an error while converting the project to a Anypoint Studio Project.");
              } finally {
                monitor.done();
              }
              return Status.OK_STATUS;
            }
          };

          // A user job shows its progress to the user; SHORT priority lets it run ahead of longer
          // background jobs.
          changeClasspathJob.setUser(true);
          changeClasspathJob.setPriority(Job.SHORT);
          changeClasspathJob.schedule();
        }
      }
    }

  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    // Any other selection type is ignored, so the previous structured selection stays in place.
    if (selection instanceof IStructuredSelection) {
      this.selection = (IStructuredSelection) selection;
    }
  }

}
