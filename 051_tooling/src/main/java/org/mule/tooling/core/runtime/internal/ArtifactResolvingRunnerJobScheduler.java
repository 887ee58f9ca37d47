/*
 * Provides a singleton Scheduler that runs each task as a system Eclipse job with short priority.
 * Every job goes into one job group, created with the artifact resolver's thread count. The
 * instance is created lazily through a holder class. The delay-free schedule delegates with a zero
 * delay.
 */
package org.mule.tooling.core.runtime.internal;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.mule.tooling.core.module.internal.runner.ArtifactResolvingRunner;
import org.mule.tooling.core.runtime.Scheduler;
import org.mule.tooling.core.utils.JobUtils;

public class ArtifactResolvingRunnerJobScheduler implements Scheduler {

	/**
	 * One group shared by every job this scheduler creates, so they are all governed together by
	 * this group.
	 */
	private static final JobGroup SCHEDULER_GROUP = JobUtils.createJobGroup("Scheduler", ArtifactResolvingRunner.RESOLVER_THREAD_COUNT);

	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that creation thread-safe.
	 */
	private static final class JobSchedulerHolder {
		private static final ArtifactResolvingRunnerJobScheduler INSTANCE = new ArtifactResolvingRunnerJobScheduler();
	}

	public static Scheduler getInstance() {
		return JobSchedulerHolder.INSTANCE;
	}
	
	@Override
	public JobGroup getSchedulerGroup() {
		return SCHEDULER_GROUP;
	}
	
	private ArtifactResolvingRunnerJobScheduler() {
		/* Do not allow any other instantiation */
	}

	@Override
	public void schedule(String jobName, ICoreRunnable task) {
		schedule(jobName, task, 0);
	}

	@Override
	public void schedule(String jobName, ICoreRunnable task, long delayInMilliseconds) {
		Job job = Job.create(jobName, task);
		job.setJobGroup(SCHEDULER_GROUP);
		// System jobs are not shown in the progress UI by default.
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		job.schedule(delayInMilliseconds);
	}
}
