/*
 * Relabels a Mule domain project with a new name as one refactoring step and returns its own undo.
 * The old name is read from the domain when the change is built, and perform builds the undo
 * change around that stored name.
 */
package org.mule.tooling.core.refactor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.mule.tooling.core.model.IMuleDomainProject;

public class UpdateDomainReferencesChange extends Change {

  private final IMuleDomainProject domainProject;
  private final String newDomainName;
  private final String oldDomainName;

  public UpdateDomainReferencesChange(IMuleDomainProject domainProject, String newDomainName) {
    this.newDomainName = newDomainName;
    this.domainProject = domainProject;
    // Read at construction, before perform runs, so the undo change can restore this name.
    this.oldDomainName = domainProject.getName();
  }

  @Override
  public String getName() {
    return "Update references to domain";
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    this.domainProject.setLabel(newDomainName);
    // The undo change relabels the domain back to the name captured when this change was built.
    return new UpdateDomainReferencesChange(domainProject, this.oldDomainName);
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {}

  @Override
  public Object getModifiedElement() {
    return null;
  }
}
