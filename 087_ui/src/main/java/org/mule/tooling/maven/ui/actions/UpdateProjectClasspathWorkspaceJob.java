/*
 * Background job that runs the studio goal for one Maven-decorated Mule project, wrapped in
 * ProblemMarkerAware, and turns the integer result into a job status. Because it belongs to
 * StudioGoalJobFamily, UpdateProjectClasspath can find it by family and cancel it. Cancelling the
 * job forwards the request to the build that is running.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.StudioGoalJobFamily;

public class UpdateProjectClasspathWorkspaceJob extends Job {

	private final MavenMuleProjectDecorator mavenProject;
	/**
	 * Created inside run, so canceling reaches the runner for the build currently in progress.
	 */
	private ProblemMarkerAware studioGoalRunner;

	public MavenMuleProjectDecorator getMavenProject() {
		return mavenProject;
	}

	public UpdateProjectClasspathWorkspaceJob(final MavenMuleProjectDecorator mavenProject) {
		super("Updating maven dependencies for project " + mavenProject.getName());
		this.mavenProject = mavenProject;
	}

	@Override
	protected void canceling() {
		studioGoalRunner.cancelBuild();
		super.canceling();
	}

	@Override
	public IStatus run(IProgressMonitor jobmonitor) {
		try {
			boolean downloadSources = MavenUIPlugin.getDefault().getPreferences().isDownloadSources();
			studioGoalRunner = new ProblemMarkerAware(new BaseStudioGoalRunner(getMavenProject().getMuleProject(), downloadSources));

			int result = studioGoalRunner.run(mavenProject, jobmonitor);

			// The result maps to a status. For example, -31 (INTERRUPTED) becomes CANCEL, 0
			// becomes the OK_STATUS the refresh listener checks for, and any other value, such as
			// 1, becomes ERROR.
			switch (result) {
			case StudioGoalRunner.INTERRUPTED:
				return new Status(IStatus.CANCEL,"org.mule.tooling.maven.ui","User cancelled running studio:studio goal on project " + mavenProject.getName());	
			case 0: 
				return Status.OK_STATUS; 
			default: 
				return new Status(IStatus.ERROR,"org.mule.tooling.maven.ui","There was an error running the studio:studio goal on project " + mavenProject.getName());
			}
		} catch (CoreException e) {
			// A CoreException from the runner is reported as CANCEL with the exception attached,
			// not as ERROR; in both cases the refresh listener skips the refresh.
			return new Status(IStatus.CANCEL,"org.mule.tooling.maven.ui","There was an error running the studio:studio goal on project " + mavenProject.getName(),e);
		}
	}

	@Override
	public boolean belongsTo(Object family) {
		return StudioGoalJobFamily.INSTANCE.equals(family);
	}
}
