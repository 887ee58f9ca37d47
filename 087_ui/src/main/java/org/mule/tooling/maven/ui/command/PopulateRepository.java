/*
 * Fills the local Maven repository for the project selected in the Package Explorer, after the
 * user confirms a troubleshooting warning. The work runs as a workspace job on a background
 * thread, so the command returns at once.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.ui.actions.PopulateRepoAction;
import org.mule.tooling.ui.utils.UiUtils;

public class PopulateRepository extends MavenAbstractHandler{

	private static final String MESSAGE = "Manually populating the M2 repository is for troubleshooting purposes only. Are you sure you want to proceed?";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IMuleProject muleProject = UiUtils.getSelectedMuleProjectInPackageExplorer();
		// The prompt is shown before the selection is checked, so it appears even when no project
		// is selected. The job is scheduled only when a project exists and the user agrees.
		boolean userWantsToPopulate = promptToUser(MESSAGE);
		if(muleProject != null && userWantsToPopulate){
			doPopulateRepository(muleProject);
		}
		return null;
	}

	private void doPopulateRepository(final IMuleProject muleProject) {
		WorkspaceJob updateJob = new WorkspaceJob("Populating local Maven repository") {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				PopulateRepoAction.get(true).execute(muleProject, monitor);
				return Status.OK_STATUS;
			}
		};
		
		// The job is marked as a system job rather than a user-initiated one, and LONG priority
		// lets shorter jobs run ahead of it.
		updateJob.setUser(false);
		updateJob.setPriority(Job.LONG);
		updateJob.schedule();
	}


}
