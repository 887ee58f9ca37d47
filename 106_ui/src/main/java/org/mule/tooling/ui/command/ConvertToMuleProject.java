/*
 * Command handler that converts the Java project of the current selection into a project of the
 * tool's own kind once the user confirms. The UI thread only resolves the selection and asks the
 * question. The conversion runs in a user-visible workspace job that adds the project nature,
 * builds and saves the project model with the default runtime id, and configures its classpath
 * against the default server. A selection that is not a Java element, or a declined prompt, ends
 * the command without changes.
 */
package org.mule.tooling.ui.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

public class ConvertToMuleProject extends AbstractHandler {

  public Object execute(final ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    ISelection currentSelection = window.getActivePage().getSelection();
    if (currentSelection != null & currentSelection instanceof IStructuredSelection) {
      // Only the first element of a multi-element selection is converted.
      Object selectedElement = ((IStructuredSelection) currentSelection).getFirstElement();
      // Any Java element resolves to its enclosing Java project, so selecting a package or a
      // source file converts the whole project.
      if (selectedElement instanceof IJavaElement) {
        IJavaProject project = ((IJavaElement) selectedElement).getJavaProject();
        final IProject selectedProject = project.getProject();
        if (selectedProject != null) {
          boolean result =
              MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Java project to Anypoint Studio project",
                                         "Do you want to transform this Java project to a Anypoint Studio Project? This action is not undoable.");
          if (result) {
            WorkspaceJob changeClasspathJob = new WorkspaceJob("Converting project...") {

              @Override
              public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                // Progress is counted out of 100 units: 25 after the nature is added and 50 more
                // after the classpath is configured.
                monitor.beginTask("Converting project...", 100);
                try {
                  // The steps run in this order: nature, then model creation and save, then
                  // classpath setup for that model. A CoreException at any step skips the
                  // remaining ones.
                  MuleRuntime.addMuleNature(selectedProject);
                  monitor.worked(25);
                  String runtimeId = CoreUtils.getDefaultServerRuntimeId();
                  // The model is built from the project name, an empty description and the default
                  // runtime id.
                  IMuleProject mprj = MuleRuntime.createMuleProject(JavaCore.create(selectedProject),
                                                                    DefaultInitializationData.create().setName(selectedProject
                                                                        .getName())
                                                                        .setDescription("").setRuntimeId(runtimeId));
                  mprj.save();
                  MuleRuntime.configureMuleProjectClasspath(mprj, CoreUtils.getDefaultServer());
                  monitor.worked(50);
                } catch (CoreException e) {
                  // The job runs off the UI thread, so the dialog must be opened on it
                  Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
                                                                               "Error while converting project",
                                                                               "There was an error while converting the project to a Anypoint Studio Project."));
                } finally {
                  // Runs on success and failure alike, closing the progress task.
                  monitor.done();
                }
                // The job reports OK even after a caught failure, so the error dialog is the only
                // sign of that failure.
                return Status.OK_STATUS;
              }
            };
            // Marking the job as user-initiated makes the workbench show its progress to the user,
            // and SHORT priority schedules it ahead of longer background jobs.
            changeClasspathJob.setUser(true);
            changeClasspathJob.setPriority(Job.SHORT);
            changeClasspathJob.schedule();
          }
        }
      }
    }
    return null;
  }

}
