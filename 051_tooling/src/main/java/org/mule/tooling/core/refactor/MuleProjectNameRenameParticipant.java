/*
 * Joins the rename of any project with the Mule nature and contributes a change that writes the
 * new project name into the project descriptor. initialize records the project's current name, and
 * createChange pairs it with the new name from the rename arguments. A failed nature check is
 * logged and makes the participant opt out.
 */
package org.mule.tooling.core.refactor;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;

public class MuleProjectNameRenameParticipant extends RenameParticipant {

  private String oldName;

  @Override
  protected boolean initialize(Object element) {
    if (element instanceof IProject project) {
      try {
        // A CoreException from the nature check is logged and returns false, so one unreadable
        // project does not abort the whole rename.
        return doInitialize(project);
      } catch (CoreException e) {
        MuleCorePlugin.logError(
            MessageFormat.format("There was a problem checking project {0} for enabling {1}", project.getName(), getClass().getName()), e);
        return false;
      }
    }
    return false;
  }

  private boolean doInitialize(IProject project) throws CoreException {
    if (CoreUtils.hasMuleNature(project)) {
      // The old name is captured here because createChange only gets the new name from the rename
      // arguments.
      this.oldName = project.getName();
      return true;
    }

    return false;
  }

  @Override
  public String getName() {
    return "Update project name in pom.xml";
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new UpdateMuleProjectNameChange(this.oldName, getArguments().getNewName());
  }

}
