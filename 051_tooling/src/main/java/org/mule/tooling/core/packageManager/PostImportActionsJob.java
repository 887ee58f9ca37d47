/*
 * Runs MuleRuntime's post-import actions for one project in a background Eclipse workspace job,
 * inside StudioDesignContextRunner's silent context for that project.
 */
package org.mule.tooling.core.packageManager;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.model.IMuleProject;

public class PostImportActionsJob {

  /**
   * Returns as soon as the job is scheduled; the actions run later on a job thread.
   */
  public static void schedule(final IMuleProject muleProject) {
    WorkspaceJob postImportActionsJob = new WorkspaceJob("Running post-import actions") {

      @Override
      public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {

          @Override
          public Void call() throws Exception {
            MuleRuntime.runPostImportActions(muleProject, monitor);
            return null;
          }

        }, muleProject);
        // OK is reported once the runner call returns.
        return Status.OK_STATUS;
      }
    };
    // 50 is the value of Job.DECORATE, the lowest job priority, and setUser(false) marks the job
    // as not user-initiated.
    postImportActionsJob.setPriority(50);
    postImportActionsJob.setUser(false);
    postImportActionsJob.schedule();
  }

}
