/*
 * Parallel scheduler: a single dispatcher job waits out the quiet period, then drains the store
 * into snapshots and schedules an executor job for each. All executor jobs run in one job group
 * sized by jobCount. Each executor job feeds its snapshot's batches to processRequests. cancel,
 * stop and await act on the dispatcher and the group together.
 */
package org.mule.tooling.core.background;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.mule.tooling.core.utils.JobUtils;

class ParallelExecutionScheduler<R extends BackgroundRequest>
    extends
    AbstractExecutionScheduler<R> {

  private class DispatcherJob extends Job {

    public DispatcherJob(String name) {
      super(name);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      // Returning cancel status here only ends this run; postponeIfNeeded has already rescheduled
      // the dispatcher for the rest of the quiet period.
      if (postponeIfNeeded(this)) {
        return Status.CANCEL_STATUS;
      }
      List<BackgroundRequest.Batch<R>> requestSnapshot;
      // Loops until the store returns an empty list, so requests added while dispatching are
      // picked up in the same run.
      while (!(requestSnapshot = store.collectRequests(batchSize)).isEmpty()) {
        createExecutorJob(requestSnapshot).schedule();
      }
      return Status.OK_STATUS;
    }

    private Job createExecutorJob(List<BackgroundRequest.Batch<R>> requestSnapshot) {

      var requestExecutorJob = new ExecutorJob(name, requestSnapshot);
      requestExecutorJob.setJobGroup(jobGroup);
      ParallelExecutionScheduler.this.configureJob(requestExecutorJob);

      return requestExecutorJob;
    }

  }

  private class ExecutorJob extends Job {

    private List<BackgroundRequest.Batch<R>> requestSnapshot;

    public ExecutorJob(String name, List<BackgroundRequest.Batch<R>> requestSnapshot) {
      super(name);
      this.requestSnapshot = requestSnapshot;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      // Keep the original thread name so it can be restored once the requests are processed
      String threadName = Thread.currentThread().getName();
      try {
        // The monitor's total work is the number of batches in the snapshot.
        SubMonitor subMonitor = SubMonitor.convert(monitor, requestSnapshot.size());
        processRequests(subMonitor, BatchSupplier.drain(new ArrayList<>(requestSnapshot)));
        return Status.OK_STATUS;
      }
      finally {
        // The job name goes back to the scheduler's name in finally, so it is restored even when
        // processing throws.
        ParallelExecutionScheduler.this.resetName();
        Thread.currentThread().setName(threadName);
      }
    }

  }

  private DispatcherJob dispatcherJob;
  private JobGroup jobGroup;

  ParallelExecutionScheduler(String name, RequestStore<R> store, BatchProcessor.BackgroundOperation operation,
                             BatchProcessor<R> processor, int batchSize, int quietPeriod, int jobCount,
                             JobConfigurer jobConfigurer) {
    super(name, store, operation, processor, batchSize, quietPeriod, jobConfigurer);
    this.dispatcherJob = new DispatcherJob(name);
    // A jobCount of 0 is treated as 1.
    this.jobGroup = JobUtils.createJobGroup(name, jobCount == 0 ? 1 : jobCount);
  }

  @Override
  protected Job getDispatcherJob() {
    return dispatcherJob;
  }

  @Override
  public void cancel() {
    dispatcherJob.cancel();
    jobGroup.cancel();
  }

  @Override
  public void stop() throws InterruptedException {
    cancel();
    dispatcherJob.join();
    jobGroup.join(ExecutionSchedulerConfiguration.STOP_TIME_OUT_IN_MILLIS, new NullProgressMonitor());
  }

  @Override
  public boolean await(long timeout) throws InterruptedException {
    long start = System.currentTimeMillis();
    if (!dispatcherJob.join(timeout, null)) {
      return false;
    }
    long stop = System.currentTimeMillis();
    // The group only gets what the dispatcher left of the timeout. With timeout 1000 and a 400 ms
    // dispatcher wait it gets 600; with nothing left, the result is false.
    long left = timeout - (stop - start);
    if (left <= 0 || !jobGroup.join(left, null)) {
      return false;
    }
    else {
      return true;
    }
  }
}
