/*
 * Base for workspace jobs tied to one resource: runInWorkspace calls the subclass's
 * runWorkspaceJob only while that resource is accessible, and otherwise ends with CANCEL_STATUS
 * without doing any work.
 */
package org.mule.tooling.core.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class WorkspaceResourceJob extends WorkspaceJob {

  private IResource resource;

  public WorkspaceResourceJob(IResource resource, String name) {
    super(name);
    this.resource = resource;
  }

  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
    IStatus result = Status.CANCEL_STATUS;
    // Accessibility is checked when the job runs rather than when it is scheduled, so a resource
    // closed or deleted in between skips the work.
    if (resource.isAccessible()) {
      result = runWorkspaceJob(monitor);
    }
    return result;
  }

  abstract public IStatus runWorkspaceJob(IProgressMonitor monitor) throws CoreException;

}
