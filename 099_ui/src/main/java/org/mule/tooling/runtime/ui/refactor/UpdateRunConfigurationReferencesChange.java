/*
 * Rewrites every launch configuration whose "mule-project-names" list contains the old project
 * name so that it lists the new name instead. perform walks all launch configurations, one
 * progress unit each; checkAndUpdate filters them, and update saves an edited working copy.
 * perform returns the same change with the names swapped, which the refactoring framework can run
 * as the undo.
 */
package org.mule.tooling.runtime.ui.refactor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.mule.tooling.core.MuleCorePlugin;

public class UpdateRunConfigurationReferencesChange extends Change {

	private String newName;
	private String oldName;

	public UpdateRunConfigurationReferencesChange(String oldName, String newName) {
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public String getName() {
		return MessageFormat.format("Rename references to {0} in run configurations", oldName);
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		final ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations();
		try {
			// One unit per configuration; configurations without the attribute are counted off at
			// once.
			pm.beginTask("Updating references in run configurations", launchConfigurations.length);

			for (ILaunchConfiguration configuration : launchConfigurations) {
				if (configuration.hasAttribute("mule-project-names")) {
					checkAndUpdate(configuration, new SubProgressMonitor(pm, 1));
				} else {
					pm.worked(1);
				}
			}
		} finally {
			pm.done();
		}
		// Swapping the names gives the reverse change, which renames newName back to oldName.
		return new UpdateRunConfigurationReferencesChange(newName, oldName);
	}

	private void checkAndUpdate(ILaunchConfiguration configuration, IProgressMonitor progressMonitor) {
		try {
			List<String> projectNames = configuration.getAttribute("mule-project-names", Collections.emptyList());
			// Configurations that do not name the old project are never saved. A read failure is
			// logged and the loop goes on to the next configuration.
			if (projectNames.contains(oldName)) {
				try {
					progressMonitor.beginTask("Updating run configuration " + configuration.getName(), 2);
					update(configuration, projectNames, progressMonitor);
				} finally {
					progressMonitor.done();
				}
			}
		} catch (CoreException e) {
			MuleCorePlugin.logError(MessageFormat.format("There was a problem renaming references to {0} in run configurations", oldName), e);
		}
	}

	private void update(ILaunchConfiguration configuration, List<String> projectNames, IProgressMonitor progressMonitor) throws CoreException {
		// The list is copied because the one read may be the immutable empty default. remove drops
		// only the first match, and the new name is appended, so [a, old, b] becomes [a, b, new].
		ArrayList<String> newProjectNames = new ArrayList<>(projectNames);
		newProjectNames.remove(this.oldName);
		newProjectNames.add(this.newName);
		ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();

		workingCopy.setAttribute("mule-project-names", newProjectNames);
		progressMonitor.worked(1);
		// The configuration itself is renamed only when its name equals the old project name.
		if (workingCopy.getName().equals(oldName)) {
			workingCopy.rename(newName);
		}
		workingCopy.doSave();
		// The two units worked here match the two begun in checkAndUpdate.
		progressMonitor.worked(1);
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public Object getModifiedElement() {
		// Returns null, so no single element is reported as modified.
		return null;
	}
}
