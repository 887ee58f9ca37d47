/*
 * Runs a two-phase reconciliation for one Mule project through ProjectDependenciesReconciler.
 * First, each raw classpath entry that is a Mule extension container is checked and removed if the
 * project no longer declares it. Then missing API dependencies and extensions are resolved and
 * added. The statuses of both phases are gathered in one MultiStatus, and belongsTo lets callers
 * find these jobs by family name.
 */
package org.mule.tooling.core.impl.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.IMuleProjectModel;

/**
 * This job is going to synchronize the classpath of an Eclipse Project
 * representing a Mule Project with the Mule Project model.
 * 
 */
public final class SynchronizeMuleProjectWithClasspathJob extends Job {

  public static final String familyName = "SynchronizeMuleProjectWithClasspathJob";

  private BaseMuleProject muleProject;

  SynchronizeMuleProjectWithClasspathJob(BaseMuleProject muleProjectImpl, IMuleProjectModel initializingModel) {
    super("Synchronizing project's classpath...");
    this.muleProject = muleProjectImpl;
  }

  /**
   * An inaccessible project yields a MultiStatus holding only CANCEL_STATUS. If reading the raw
   * classpath fails, a plain CANCEL status is returned instead and neither phase runs.
   */
  protected IStatus run(IProgressMonitor monitor) {
    final MultiStatus multiStatus = new MultiStatus("org.mule.tooling.core", 0, "Dependency Reconciling", null);
    try {
      if (muleProject.isAccessible()) {
        final ProjectDependenciesReconciler projectDependenciesReconciler = new ProjectDependenciesReconciler();
        reconcileProjectClasspathWithMuleProject(multiStatus, muleProject.getJavaProject().getRawClasspath(),
            projectDependenciesReconciler);
        final IStatus status =
            projectDependenciesReconciler.reconcileMuleProjectWithClasspath(muleProject.getJavaProject(), muleProject);
        multiStatus.add(status);
      } else {
        multiStatus.add(Status.CANCEL_STATUS);
      }
      return multiStatus;
    } catch (CoreException e) {
      return new Status(IStatus.CANCEL, "org.mule.tooling.core",
                        "There was a problem retrieving the raw classpath for project: " + muleProject.getName());
    }
  }

  private void reconcileProjectClasspathWithMuleProject(MultiStatus multiStatus, IClasspathEntry[] rawClasspath,
                                                        ProjectDependenciesReconciler projectDependenciesReconciler) {
    try {
      // A CoreException from one entry stops the loop and is recorded as CANCEL with its cause,
      // but run still goes on to the second phase.
      for (IClasspathEntry entry : rawClasspath) {
        if (CoreUtils.isMuleExtensionContainer(entry.getPath())) {
          final IStatus status =
              projectDependenciesReconciler.reconcileClasspathWithMuleProject(entry.getPath(), muleProject);
          multiStatus.add(status);
        }
      }
    } catch (CoreException e) {
      multiStatus.add(new Status(IStatus.CANCEL, "org.mule.tooling.core", "There was a problem reconciling dependencies", e));
    }
  }

  @Override
  public boolean belongsTo(Object family) {
    // Matches the same literal that familyName holds, so callers can join or cancel all of these
    // jobs through the job manager by that name.
    if (super.belongsTo(family) || "SynchronizeMuleProjectWithClasspathJob".equals(family)) {
      return true;
    }
    return false;
  }

}
