/*
 * Reacts to Mule project open and close events by clean-building the affected application
 * projects. When a domain opens, its child projects are built; when any project closes, every
 * other Mule application project is built. The build runs directly, or inside a workspace job when
 * the resource tree is locked. Each CoreException is logged rather than thrown.
 */
package org.mule.tooling.core;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;

public class BuildApplicationsOnWorkspaceChangesListener implements IMuleProjectEventListener {

  @Override
  public void onMuleProjectOpened(IProject project) {
    try {
      // Only domains trigger a build on open; opening any other kind of project does nothing here.
      if (MuleProjectKind.DOMAIN.classifies(project)) {
        IMuleDomainProject domainProject = MuleProjectKind.DOMAIN.adapt(project);
        cleanBuildApplications(domainProject.getChildProjects());
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem building projects", e);
    }
  }

  @Override
  public void onMuleProjectClosed(IProject project) {
    try {
      // The closed project itself is excluded, so only the remaining applications are rebuilt.
      cleanBuildApplications(MuleRuntime.getMuleApplicationProjectsExcluding(project));
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem building projects", e);
    }
  }

  private void cleanBuildApplications(final List<? extends IMuleProject> muleProjects) {

    // While the tree is locked the workspace cannot be modified, so the build is deferred to a job
    // that the platform runs later instead of running on the calling thread.
    if (ResourcesPlugin.getWorkspace().isTreeLocked()) {
      WorkspaceJob buildWorkspaceJob = new WorkspaceJob("Building workspace"){
        @Override
        public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
          doCleanBuildApplications(muleProjects);
          return Status.OK_STATUS;
        }
      };
      buildWorkspaceJob.schedule();
    } else {
      doCleanBuildApplications(muleProjects);
    }
  }

  private void doCleanBuildApplications(List<? extends IMuleProject> muleProjects) {
    try {
      // The first project that fails to build ends the loop, so the projects after it in the list
      // are not built.
      for (IMuleProject iMuleApplicationProject : muleProjects) {
        CoreUtils.cleanBuildProject(iMuleApplicationProject);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem building projects", e);
    }
  }

}
