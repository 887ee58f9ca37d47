/*
 * Runs Eclipse jobs one at a time, in the order they were submitted. Each submitted job gets a
 * listener that, when the job finishes, removes it from the head of the shared list and schedules
 * the new head. Only a job added to an empty list is scheduled directly by schedule.
 */
package org.mule.tooling.utils.job;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SequentialJobScheduler {

  private final List<Job> jobs = new ArrayList<>();

  public void schedule(Job job) {
    job.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        scheduleNextJob(event.getJob());
      }
    });
    boolean schedule = false;
    synchronized (jobs) {
      jobs.add(job);
      schedule = jobs.size() == 1;
    }
    if (schedule) {
      job.schedule();
    }
  }

  private void scheduleNextJob(Job finishedJob) {
    synchronized (jobs) {
      // The finished job must be at the head of the list, since only the head is ever running.
      if (jobs.isEmpty() || jobs.get(0) != finishedJob) {
        throw new IllegalStateException("Job " + finishedJob.getName() + " was not in the scheduled list of sequential jobs");
      }

      jobs.remove(finishedJob);
      if (!jobs.isEmpty()) {
        jobs.get(0).schedule();
      }
    }
  }
}
