/*
 * Helpers around the Eclipse job manager: finding jobs by name and state, cancelling or
 * rescheduling them, scheduling a job built from a function, creating job groups, and running a
 * callback once a job or group ends. The waiting helpers wait on a new background thread, so the
 * caller returns at once. When there is nothing to wait for, the callback runs on the caller's
 * thread.
 */
package org.mule.tooling.core.utils;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.mule.tooling.utils.SilentRunner;

public class JobUtils {

  public static void waitUntilJobGroupEnds(JobGroup group, long timeout, Runnable callback) {
    if (group != null) {
      new Thread("Job Group Watcher") {

        @Override
        public void run() {
          try {
            // If the join is interrupted or cancelled the callback is skipped; a join that simply
            // times out still runs it.
            group.join(timeout, null);
            callback.run();
          } catch (OperationCanceledException | InterruptedException e) {
          }
        }
      }.start();
    } else {
      callback.run();
    }
  }

  public static void waitUntillValidationJobEnds(String jobName, Callable<Void> callback) {
    // Only a job currently in the RUNNING state counts, so a waiting or sleeping job of that name
    // is treated as absent and the callback runs right away.
    Job result = findJobByName(jobName, Optional.of(Job.RUNNING));
    if (result != null) {
      final Job reference = result;
      new Thread("Job Watcher") {

        @Override
        public void run() {

          // Polls every 500 ms for at most 50 rounds, about 25 seconds, then cancels the job
          // whether or not it finished and runs the callback.
          for (int retry = 0; retry < 50 && isRunning(reference); retry++) {
            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              // ignore
            }
          }
          reference.cancel();
          SilentRunner.run(callback, null);
        }
      }.start();
    } else {
      SilentRunner.run(callback, null);
    }
  }

  public static Job findJobByName(String jobName, Optional<Integer> state) {
    Job result = null;
    IJobManager jobMan = Job.getJobManager();
    // A null family matches every job the manager knows; the first job with the exact name and,
    // when given, the requested state is returned.
    Job[] allJobs = jobMan.find(null);
    for (Job job : allJobs) {
      if ((job.getName().equals(jobName))
          && (!state.isPresent() || job.getState() == state
              .get())) {
        result = job;
        break;
      }
    }
    return result;
  }

  protected static boolean isRunning(Job job) {
    if (job.getState() == Job.RUNNING) {
      return true;
    } else {
      return false;
    }
  }

  public static void cancelJob(String jobName) {
    Job job = findJobByName(jobName, Optional.empty());
    if (job != null) {
      job.cancel();
    }
  }

  public static void rescheduleJob(String jobName, long delay) {
    Job job = findJobByName(jobName, Optional.empty());
    // A running job is left alone; otherwise it is rescheduled only when cancel reports success,
    // so the delay restarts from now.
    if (job != null && !isRunning(job)) {
      if (job.cancel()) {
        job.schedule(delay);
      }
    }

  }

  public static <T> void schedule(String jobName, Function<IProgressMonitor, T> work, long delay,
                                  Consumer<Job> configurer) {
    Job newJob = new Job(jobName) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        T result = work.apply(monitor);
        // Any result that is not an IStatus, including null, reports OK.
        if (result instanceof IStatus) {
          return (IStatus) result;
        } else {
          return Status.OK_STATUS;
        }
      }
    };
    // The configurer sees the job before it is scheduled, so its settings apply to this run.
    configurer.accept(newJob);
    newJob.schedule(delay);
  }

  public static JobGroup createJobGroup(String name, int maxThreads) {
    return createJobGroup(name, maxThreads, 0, false);
  }

  public static JobGroup createJobGroup(String name, int maxThreads, int seedJobsCount, boolean cancelOnFirstFailure) {
    return new JobGroup(name, maxThreads, seedJobsCount) {

      @Override
      protected boolean shouldCancel(IStatus lastCompletedJobResult, int numberOfFailedJobs, int numberOfCanceledJobs) {
        // Returns the same flag for every call, whatever counts are passed in.
        return cancelOnFirstFailure;
      }

    };

  }

}
