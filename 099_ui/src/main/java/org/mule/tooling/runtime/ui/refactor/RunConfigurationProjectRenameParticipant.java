/*
 * Takes part in project rename refactorings so that a renamed Mule project is also renamed in run
 * configurations. initialize accepts only an IProject with the Mule nature and records its name
 * from the Mule model. createChange passes that name, together with the new name from the rename
 * arguments, to UpdateRunConfigurationReferencesChange.
 */
package org.mule.tooling.runtime.ui.refactor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.utils.CoreUtils;

public class RunConfigurationProjectRenameParticipant extends RenameParticipant {

	private String originalName;

	@Override
	protected boolean initialize(Object element) {
		if (element instanceof IProject) {
			return doInitialize((IProject) element);
		}
		// Returning false keeps this participant out of renames of anything that is not a project.
		return false;
	}

	private boolean doInitialize(IProject project) {
		try {
			if (!CoreUtils.hasMuleNature(project)) {
				return false;
			}
			// The old name is read before the rename happens, because createChange needs it later.
			originalName = MuleRuntime.create(project).getName();
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem initializing the rename participant to rename the project " + project.getName()
					+ " in run configurations", e);
			// A failed nature check is logged and the participant stays out, so the rename itself
			// goes ahead.
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return "Rename " + originalName + " in run configurations";
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
		// There are no preconditions, so an empty status means the rename may proceed.
		return new RefactoringStatus();
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new UpdateRunConfigurationReferencesChange(originalName, getArguments().getNewName());
	}

}
