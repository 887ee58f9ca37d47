/*
 * Writes a renamed project's new name into its Mule project descriptor and notifies listeners of
 * the change. perform relabels and saves the project, drops the cached model under the old name,
 * then fires a pom-changed event for the descriptor file. It returns a change with the two names
 * swapped as its undo.
 */
package org.mule.tooling.core.refactor;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.PomChangedEvent;
import org.mule.tooling.core.model.IMuleProject;

final class UpdateMuleProjectNameChange extends Change {

  private final String oldName;
  private final String newName;

  public UpdateMuleProjectNameChange(String oldName, String newName) {
    this.oldName = oldName;
    this.newName = newName;
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    // The project is looked up by the new name, so this acts on the project as it is named after
    // the rename.
    IMuleProject muleProject = MuleRuntime.create(ResourcesPlugin.getWorkspace().getRoot().getProject(newName));
    muleProject.setLabel(this.newName);
    muleProject.save();

    // Drops any cached model kept under the old name, so a later lookup by that name does not
    // return the pre-rename model.
    MuleRuntime.removeCached(oldName);

    MuleCorePlugin.getEventBus().fireEvent(PomChangedEvent.fileChanged(muleProject.getMuleProjectDescriptorFile(), muleProject.getProject()));

    // With the names swapped, performing the undo looks up the project by the old name and
    // relabels it back.
    return new UpdateMuleProjectNameChange(this.newName, this.oldName);
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {}

  @Override
  public String getName() {
    return "Update project name in pom.xml";
  }

  @Override
  public Object getModifiedElement() {
    return null;
  }
}
