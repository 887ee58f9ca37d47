/*
 * Runs a Maven goal for a Mule project as an Eclipse workspace job. The constructor merges the
 * packaging request into the command line and builds the goal runner once. runInWorkspace then
 * runs that runner against the given POM and turns its integer result into a job status. A cancel
 * request on the job is passed on to the same runner.
 */
package org.mule.tooling.maven.ui.launch;

import java.io.File;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.ui.actions.BaseStudioGoalRunner;
import org.mule.tooling.maven.ui.actions.StudioGoalRunner;
import org.mule.tooling.maven.utils.MavenUtils;

public class MavenBuildJob extends WorkspaceJob {

	private StudioGoalRunner goalRunner;
	private File pomFileToDeploy;
	private IMuleProject muleProject;

	public MavenBuildJob(String name, final MavenCommandLine commandline, IMuleProject muleProject, File pomFileToDeploy,
			PackagingRequest packagingRequest) {
		// Shorter form that always shows the console.
		this(name, commandline, muleProject, pomFileToDeploy, packagingRequest, true);
	}

	/**
	 * The command line runs with what the packaging request asks for (sources attached, tests skipped...) added to it.
	 */
	public MavenBuildJob(String name, final MavenCommandLine commandline, IMuleProject muleProject, File pomFileToDeploy,
			PackagingRequest packagingRequest, boolean showConsole) {
		super(name);
		this.pomFileToDeploy = pomFileToDeploy;
		this.muleProject = muleProject;
		// The command string is rebuilt here, so later changes to the commandline object do not
		// reach the runner.
		this.goalRunner = new BaseStudioGoalRunner(muleProject,
				MavenUtils.getCommandLine(commandline.getCommand(), packagingRequest), showConsole);
	}

	@Override
	protected void canceling() {
		// Eclipse calls this when cancel is requested on the job; the goal runner is what must
		// stop the running build.
		goalRunner.cancelBuild();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		int result = goalRunner.run(pomFileToDeploy, monitor);
		// Only 0 counts as success: -31 (marked as a user cancel) gives a CANCEL status, and any
		// other code, for example 1, gives ERROR, which Eclipse reports as a failed job.
		switch (result) {
			case -31: // User cancelled
				return new Status(IStatus.CANCEL, "org.mule.tooling.maven.ui", "User cancelled running goal on project " + muleProject.getName());
	
			case 0:
				return Status.OK_STATUS;
	
			default:
				return new Status(IStatus.ERROR, "org.mule.tooling.maven.ui",
									"There was an error running the studio:studio goal on project " + muleProject.getName());
		}
	}

}
