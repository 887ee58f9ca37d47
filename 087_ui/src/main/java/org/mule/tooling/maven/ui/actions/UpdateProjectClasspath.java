/*
 * Updates a Mule project's Maven dependencies through a chain of background jobs, each started by
 * a listener on the one before it. doExecute first cancels earlier update jobs for the same
 * project, then schedules an update job. When that job reports OK, a refresh job runs; if source
 * download is enabled, that job also asks the Mule classpath container to update. When the refresh
 * job ends, application projects may gain a classpath entry for their domain, and a successful
 * refresh leads to a full build.
 */
package org.mule.tooling.maven.ui.actions;

import com.google.common.base.Optional;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.MuleClasspathInitializer;
import org.mule.tooling.core.runtime.internal.DefaultMuleClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.StudioGoalJobFamily;

public class UpdateProjectClasspath extends MavenProjectLifecycleAction {

	private final class RefreshWhenDoneChangeListener extends JobChangeAdapter {
		private IMuleProject muleProject;

		public RefreshWhenDoneChangeListener(IMuleProject muleProject) {
			this.muleProject = muleProject;
		}

		@Override
		public void done(IJobChangeEvent event) {
			// Only the OK_STATUS object counts; cancel and error results end the chain here, so no
			// refresh or build follows.
			if (event.getResult().equals(Status.OK_STATUS)) {
				refresh(muleProject);
			}
		}
	}

	private final class BuildWhenDoneChangeListener extends JobChangeAdapter {
		private IMuleProject muleProject;

		public BuildWhenDoneChangeListener(IMuleProject muleProject) {
			this.muleProject = muleProject;
		}

		@Override
		public void done(IJobChangeEvent event) {
			// This runs before the result check, so the domain entry is added even when the
			// refresh job ended with CANCEL_STATUS.
			addDomainEntryToClasspathIfCorresponds(muleProject);
			if (event.getResult().equals(Status.OK_STATUS)) {
				build(muleProject);
			}
		}

	}

	public static UpdateProjectClasspath get() {
		return new UpdateProjectClasspath();
	}

	@Override
	public boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) {
		if (MavenUIPlugin.getDefault().getExecutionRules().shouldRunStudioGoalOn(muleProject)) {
			final MavenMuleProjectDecorator mavenProject = MavenMuleProjectDecorator.decorate(muleProject);
			// Earlier update jobs are matched by project name, so a second request stops the first
			// run and only the newest one continues.
			cancelExistingUpdateJobsForProject(mavenProject);
			Job updateJob = new UpdateProjectClasspathWorkspaceJob(mavenProject);
			// System job at the lowest priority, with the project as its scheduling rule, so it
			// never runs at the same time as another job holding that project or the workspace
			// root.
			updateJob.setUser(false);
			updateJob.setPriority(Job.DECORATE);
			updateJob.setRule(mavenProject.getJavaProject().getProject());
			updateJob.schedule();
			updateJob.addJobChangeListener(new RefreshWhenDoneChangeListener(muleProject));
			monitor.worked(20);
		}
		return true;
	}

	/**
	 * Does nothing when the project has no Mule container. Otherwise it finds the initializer
	 * registered for the container path and passes the current container's server definition and
	 * entries as a suggestion, so the initializer can rebuild the container.
	 */
	public void refreshMuleClasspathContainer(IMuleProject muleProject) {
		try {
			Optional<MuleClasspathContainer> classpathContainer = MuleClasspathContainer.getClasspathContainer(muleProject);
			if (classpathContainer.isPresent()) {
				MuleClasspathContainer muleClasspathContainer = classpathContainer.get();
				MuleClasspathInitializer classpathContainerInitializer = (MuleClasspathInitializer) JavaCore
						.getClasspathContainerInitializer(MuleClasspathContainer.getContainerPath().toString());
				classpathContainerInitializer.requestClasspathContainerUpdate(muleClasspathContainer.getPath(), muleProject.getJavaProject(),
						getContainerSuggestion(muleClasspathContainer));
			}
		} catch (CoreException e) {
			MavenUIPlugin.getDefault().logError("There was a problem updating the mule runtime container", e);
		}
	}

	private IClasspathContainer getContainerSuggestion(MuleClasspathContainer muleClasspathContainer) {
		return new DefaultMuleClasspathContainer(muleClasspathContainer.getServerDefinition(), muleClasspathContainer.getClasspathEntries());
	}

	private void cancelExistingUpdateJobsForProject(final MavenMuleProjectDecorator mavenProject) {
		// Only jobs that report StudioGoalJobFamily as their family are returned here, including
		// jobs still waiting to run.
		Job[] existentJobs = Job.getJobManager().find(StudioGoalJobFamily.INSTANCE);
		for (Job job : existentJobs) {
			UpdateProjectClasspathWorkspaceJob existentJob = (UpdateProjectClasspathWorkspaceJob) job;
			if (existentJob.getMavenProject().getName().equals(mavenProject.getName())) {
				existentJob.cancel();
			}
		}
	}

	/**
	 * The refresh job holds the workspace root rule, so no other job that modifies resources runs
	 * during the refresh or the container update. A CoreException is logged and returned as
	 * CANCEL_STATUS, which tells the build listener to skip the build.
	 */
	private void refresh(final IMuleProject mavenProject) {
		WorkspaceJob refrehJob = new WorkspaceJob("Refreshing " + mavenProject.getName()) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					CoreUtils.refreshProject(mavenProject, monitor);
					if (MavenUIPlugin.getDefault().getPreferences().isDownloadSources()) {
						refreshMuleClasspathContainer(mavenProject);
					}
				} catch (CoreException e) {
					error(mavenProject);
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		// The root rule also conflicts with the project rule of any update job, so an update job
		// and this refresh never overlap.
		refrehJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		refrehJob.setPriority(Job.SHORT);
		refrehJob.setUser(false);
		refrehJob.addJobChangeListener(new BuildWhenDoneChangeListener(mavenProject));
		refrehJob.schedule();
	}

	/**
	 * Schedules a full build of the project's Java project. A failed build is only logged and the
	 * job still reports OK, because nothing listens for its result.
	 */
	private void build(final IMuleProject muleProject) {
		WorkspaceJob updateJob = new WorkspaceJob("Building " + muleProject.getName()) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					muleProject.getJavaProject().getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				} catch (CoreException e) {
					error(muleProject);
				}
				return Status.OK_STATUS;
			}
		};
		updateJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		updateJob.setPriority(Job.SHORT);
		updateJob.setUser(false);
		updateJob.schedule();
	}

	private void error(final IMuleProject mavenProject) {
		MavenUIPlugin
				.getDefault()
				.getLog()
				.log(new Status(IStatus.ERROR, "org.mule.tooling.maven.ui", "There was an error running the studio:studio goal on project "
						+ mavenProject.getName()));
	}

	/**
	 * Applies only to application projects whose domain is not the default one. The domain's Java
	 * project path is added as a project classpath entry, and a failure is logged instead of being
	 * thrown.
	 */
	private void addDomainEntryToClasspathIfCorresponds(IMuleProject muleProject) {
		if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
			IMuleApplicationProject muleAppProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
			if (!muleAppProject.hasDefaultDomain()) {
				try {
					IClasspathEntry domainEntry = JavaCore.newProjectEntry(((IMuleProject) muleAppProject.getDomain()).getJavaProject().getPath());
					ProjectClasspathUtils.addNewClasspathEntry(muleProject.getJavaProject(), domainEntry, new NullProgressMonitor());
				} catch (CoreException e) {
					MavenUIPlugin.getDefault().logError("There was a problem adding domain classpath entry", e);
				}
			}
		}
	}
}
