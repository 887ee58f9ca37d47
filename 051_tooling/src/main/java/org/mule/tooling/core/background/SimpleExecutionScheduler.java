package org.mule.tooling.core.background;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * One job that takes the requests out of the store and processes them itself, at least delay ms (and the quiet
 * period) after the last scheduling. Draining takes batches until the store is empty; otherwise one batch is
 * taken per run and the job is scheduled again while requests remain.
 */
class SimpleExecutionScheduler<R extends BackgroundRequest> extends AbstractExecutionScheduler<R> {

  private final boolean drainQueue;
  private final Job job;

  SimpleExecutionScheduler(String name, RequestStore<R> store, BatchProcessor.BackgroundOperation operation,
                           BatchProcessor<R> processor, int batchSize, int quietPeriod, boolean drainQueue,
                           JobConfigurer jobConfigurer, long delay) {
    super(name, store, operation, processor, batchSize, quietPeriod, jobConfigurer);
    this.drainQueue = drainQueue;
    this.delay = delay;
    this.job = new Job(name) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {
        if (postponeIfNeeded(this)) {
          return Status.CANCEL_STATUS;
        }
        List<BackgroundRequest.Batch<R>> batches = new ArrayList<>();
        List<BackgroundRequest.Batch<R>> collected;
        do {
          collected = store.collectRequests(batchSize);
          batches.addAll(collected);
        } while (drainQueue && !collected.isEmpty());
        if (!batches.isEmpty()) {
          processRequests(SubMonitor.convert(monitor, batches.size()), BatchSupplier.drain(batches));
        }
        if (!store.isEmpty() && !monitor.isCanceled()) {
          schedule();
        }
        return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
      }
    };
    configureJob(job);
  }

  @Override
  protected Job getDispatcherJob() {
    return job;
  }

  @Override
  public void cancel() {
    job.cancel();
  }

  @Override
  public void stop() throws InterruptedException {
    cancel();
    job.join(ExecutionSchedulerConfiguration.STOP_TIME_OUT_IN_MILLIS, null);
  }

  @Override
  public boolean await(long timeout) throws InterruptedException {
    return job.join(timeout, null);
  }
}
