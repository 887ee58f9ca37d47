/*
 * Joins a project rename refactoring when the renamed element is a Mule domain project with at
 * least one child project, and contributes a change that relabels the domain with the new name.
 * initialize decides whether to take part and stores the adapted domain, which createChange later
 * reads, so createChange depends on initialize having run first. Errors while classifying the
 * project or listing its children are logged and make the participant opt out rather than fail the
 * rename.
 */
package org.mule.tooling.core.refactor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.MuleProjectKind;

public class DomainProjectRenameParticipant extends RenameParticipant {

  private IMuleDomainProject domainProject;

  @Override
  protected boolean initialize(Object element) {
    // Only workspace projects classified as Mule domains are considered; any other element, or a
    // failed classification, returns false.
    if (element instanceof IProject project && isDomainProject(project)) {
      IMuleDomainProject domainProject = MuleProjectKind.DOMAIN.adapt(project);
      this.domainProject = domainProject;
      // A domain with no child projects opts out even though the adapted domain is still stored; a
      // domain with two children returns true.
      return domainHasChildren(domainProject);
    }
    return false;
  }

  private boolean domainHasChildren(IMuleDomainProject muleProject) {
    try {
      return !muleProject.getChildProjects().isEmpty();
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem trying to retrieve the related projects to the domain: " + muleProject, e);
      return false;
    }
  }

  private boolean isDomainProject(IProject project) {
    try {
      return MuleProjectKind.DOMAIN.classifies(project);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem trying to check the nature of project: " + project, e);
      return false;
    }
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new UpdateDomainReferencesChange(this.domainProject, getArguments().getNewName());
  }

  public String getName() {
    return "Rename domain references in Mule Application projects";
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
    // An empty status reports no problems, so this participant never blocks the rename.
    return new RefactoringStatus();
  }

}
