/*
 * Starts a background update-check job once the workbench has begun, unless the studio.test system
 * property is "true". When that job finishes, it hooks project migration into the workspace.
 * RegisterProjectMigrationCheckListener reacts to the job's completion by building a
 * ProjectMigrationCheckListener, scheduling one delayed migration pass and registering the
 * listener for workspace changes. The listener adds each project that becomes open and accessible
 * to a list it shares with its timer tasks. Each task hands that list to MigrationStrategyManager
 * one second after being scheduled.
 */
package org.mule.tooling.update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IStartup;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.update.migration.MigrationStrategyManager;

/**
 * Checks if there is any update available at plugin startup
 */
public class UpdatePluginStartup implements IStartup {

  @Override
  public void earlyStartup() {
    // Any value other than exactly "true", including an unset property (read as the empty
    // default), lets the check run.
    if (!("true".equals(System.getProperty("studio.test", ""))))
      ensurePluginUpdated();

  }

  private void ensurePluginUpdated() {
    // The listener is attached before schedule() so a job that ends quickly cannot finish before
    // anyone is listening for its done notification.
    Job checkUpdateJob = new CheckUpdateJob(MuleUpdatePlugin.getDefault().getBundle(), MuleUpdatePlugin.getDefault().getPreferenceStore());
    checkUpdateJob.addJobChangeListener(new RegisterProjectMigrationCheckListener());
    checkUpdateJob.schedule();
  }


  static final class RegisterProjectMigrationCheckListener extends JobChangeAdapter {

    @Override
    public void done(IJobChangeEvent event) {
      // Runs when the update-check job ends, whatever its result; the first pass is scheduled
      // before listening so projects already in the workspace are covered without waiting for an
      // open event.
      ProjectMigrationCheckListener listener = new ProjectMigrationCheckListener();
      listener.scheduleMigrationTask();
      ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
    }
  }

  static final class ProjectMigrationCheckListener implements IResourceChangeListener {

    /**
     * Delay in milliseconds before a scheduled pass runs, giving projects opened together time to
     * collect in the list.
     */
    protected static final long MIGRATION_TIMER_DELAY = 1000;
    /**
     * Projects handed to the migration manager; appended to as projects open, never emptied here,
     * and passed as the same list object to every timer task.
     */
    List<IProject> projectsForMigration = new ArrayList<>();
    /**
     * One background thread runs every scheduled task, one after another in schedule order.
     */
    private Timer timer = new Timer("Migration for opening projects timer"); //$NON-NLS-1$

    public ProjectMigrationCheckListener() {
      // Seeds the list with every workspace project, open or closed; wrapping Arrays.asList in an
      // ArrayList makes it growable.
      projectsForMigration = new ArrayList<>(Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects()));
    }


    @Override
    public void resourceChanged(IResourceChangeEvent event) {
      // Events without a delta carry nothing to walk and are ignored.
      if (event != null && event.getDelta() != null) {
        try {
          // Pre-close events are skipped; other event types are walked for opened projects.
          if ((event.getType() & IResourceChangeEvent.PRE_CLOSE) == 0) {
            event.getDelta().accept(new IResourceDeltaVisitor() {

              @Override
              public boolean visit(IResourceDelta delta) throws CoreException {
                IResource resource = delta.getResource();
                int flags = delta.getFlags();
                // The OPEN flag marks a change of open state, so it is also set when a project
                // closes; isAccessible below keeps only projects now open.
                if ((flags & IResourceDelta.OPEN) != 0) {
                  if ((resource instanceof IProject)) {
                    IProject project = (IProject) resource;
                    if (project.isAccessible()) {
                      projectsForMigration.add(project);
                      // A new delayed pass is scheduled only when this addition leaves exactly one
                      // project in the list; other additions schedule nothing here.
                      if (projectsForMigration.size() == 1) {
                        scheduleMigrationTask();
                      }
                      // An opened project's children need no visit; returning true elsewhere keeps
                      // the walk descending from the workspace root.
                      return false;
                    }
                  }
                }
                return true;
              }
            });
          }
        } catch (CoreException e) {
          MuleCorePlugin.logError("Error installing migration handlers...", e);
        }
      }
    }

    /**
     * Schedules the timer when a new project needs to be checked if an update is necessary. This timer allows the plugin to gather
     * all the projects to opening before processing the update.
     */
    final void scheduleMigrationTask() {
      timer.schedule(new TimerTask() {

        @Override
        public void run() {
          // The list is read when the task fires, so projects added during the delay are included.
          MigrationStrategyManager.getInstance().checkAndApplyMigrationFor(projectsForMigration);
        }
      }, MIGRATION_TIMER_DELAY);
    }
  }
}
