/*
 * Flags Mule extensions that an application declares and its linked domain also declares, as
 * warning markers on the application's project descriptor file. validateExtensions picks by
 * project kind: an application is checked against its own domain, and a domain has each of its
 * child applications checked. For each application, the conflicts and the earlier conflict markers
 * are gathered on the calling thread. A short workspace job then adds new markers and deletes the
 * old ones. Errors are logged and never thrown to the caller.
 */
package org.mule.tooling.core.impl.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.model.project.MuleExtension;

public class DomainValidationUtils {

  /**
   * If listing the children fails, the loop never runs and no child is checked; the error is only
   * logged.
   */
  public static void validateChildrenApplicationExtensions(IMuleDomainProject domainProject) {
    try {
      for (IMuleApplicationProject childProject : domainProject.getChildProjects()) {
        validateDomainExtensions(childProject);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while retrieving all child projects for domain " + domainProject.getName(), e);
    }
  }

  public static void validateDomainExtensions(IMuleApplicationProject project) {
    try {
      List<MuleExtension> projectExtensions = project.getMuleProjectModel().getMuleExtensions();
      IMuleDomain domain = project.getDomain();
      // With no linked domain this list is empty, so no conflict is found and the job only removes
      // old conflict markers.
      List<MuleExtension> domainExtensions = domain == null ? Collections.emptyList() : domain.getMuleExtensions();

      IFile pomFile = project.getMuleProjectDescriptorFile();
      // Snapshot taken before the job runs, so markers the job creates are not in it and survive
      // the deletion step that follows their creation.
      IMarker[] markers = pomFile.findMarkers("org.mule.tooling.maven.pomError", true, IResource.DEPTH_INFINITE);
      Stream<IMarker> markersToDelete = Arrays.stream(markers)
          .filter(marker -> marker.getAttribute("pomErrorKind", "other").equals("conflictingExtension"));

      // Both streams are lazy and are consumed only inside the job, once each; conflicts are found
      // by MuleExtension equality through contains.
      Stream<MuleExtension> conflictingExtensions = projectExtensions.stream().filter(domainExtensions::contains);
      WorkspaceJob validationJob = new WorkspaceJob("Refresh POM validation markers") {

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          conflictingExtensions.forEach(extension -> {
            try {
              // Reached only for a conflict, which needs a non-empty domain list and so a non-null
              // domain for the marker message.
              createPomMarker(pomFile, extension, domain);
            } catch (CoreException e) {
              MuleCorePlugin.logError("Error when creating marker for resource " + pomFile, e);
            }
          });
          markersToDelete.forEach(marker -> {
            try {
              marker.delete();
            } catch (CoreException e) {
              MuleCorePlugin.logError("Error when deleting marker for resource " + marker.getResource(), e);
            }
          });
          return Status.OK_STATUS;
        }
      };
      validationJob.setPriority(WorkspaceJob.SHORT);
      validationJob.schedule();
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while retrieving domain for project " + project.getName(), e);
    }
  }

  /**
   * Projects of any other kind are ignored.
   */
  public static void validateExtensions(IMuleProject project) {
    if (MuleProjectKind.APPLICATION.classifies(project)) {
      validateDomainExtensions(MuleProjectKind.APPLICATION.adapt(project));
    } else if (MuleProjectKind.DOMAIN.classifies(project)) {
      validateChildrenApplicationExtensions(MuleProjectKind.DOMAIN.adapt(project));
    }
  }

  private static IMarker createPomMarker(IFile pomFile, MuleExtension extension, IMuleDomain domain) throws CoreException {
    IMarker marker = pomFile.createMarker("org.mule.tooling.maven.pomError");
    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
    marker.setAttribute(IMarker.LINE_NUMBER, 1);
    marker.setAttribute("pomErrorKind", "conflictingExtension");
    marker.setAttribute(IMarker.MESSAGE, "There is a multiple definition both in application and linked domain ("
        + domain.getDomainName() + ") of module " + extension.getName() + ". Right-click for a quick fix.");
    return marker;
  }
}
