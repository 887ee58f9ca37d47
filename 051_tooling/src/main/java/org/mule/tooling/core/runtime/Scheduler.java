/*
 * Schedules named core tasks as jobs, immediately or after a delay, within a shared job group.
 */
package org.mule.tooling.core.runtime;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.JobGroup;

public interface Scheduler {

	public void schedule(String jobName, ICoreRunnable task);

	public void schedule(String jobName, ICoreRunnable task, long delayInMilliseconds);
	
	JobGroup getSchedulerGroup();
	
}
