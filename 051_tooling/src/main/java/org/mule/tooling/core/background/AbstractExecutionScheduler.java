/*
 * Base for schedulers that debounce submissions into one dispatcher job and then feed store
 * batches to a batch processor. Each schedule call stamps the submission time and schedules the
 * dispatcher after the larger of delay and quietPeriod. The dispatcher calls postponeIfNeeded
 * first, so a burst of submissions keeps pushing its real run back until the store has been quiet
 * long enough. processRequests then pulls batches from a supplier inside the configured background
 * operation.
 */
package org.mule.tooling.core.background;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractExecutionScheduler<R extends BackgroundRequest>
    implements ExecutionScheduler<R> {

  protected RequestStore<R> store;
  private BatchProcessor.BackgroundOperation operation;
  protected BatchProcessor<R> batchProcessor;
  protected String name;
  protected int batchSize;
  private JobConfigurer jobConfigurer;
  protected long quietPeriod;
  protected long delay;

  private Instant lastSubmission = Instant.now();

  public AbstractExecutionScheduler(String name, RequestStore<R> store,
                                    BatchProcessor.BackgroundOperation operation, BatchProcessor<R> processor,
                                    int batchSize, int quietPeriod, JobConfigurer jobConfigurer) {
    this.name = name;
    this.store = store;
    this.operation = operation;
    this.batchProcessor = processor;
    this.batchSize = batchSize;
    this.quietPeriod = quietPeriod;
    // A null configurer becomes a no-op, so configureJob can call it without a null check.
    this.jobConfigurer = jobConfigurer == null ? (it) -> {
    } : jobConfigurer;
  }

  protected AbstractExecutionScheduler() {
  }

  @Override
  public void schedule() {
    doScheduleJob(getDispatcherJob());
  }

  protected abstract Job getDispatcherJob();

  /**
   * Gives the milliseconds still to wait since the last submission. For example, delay 0,
   * quietPeriod 500 and 200 ms elapsed give 300, and anything past 500 ms gives 0.
   */
  public long computeTimeLeft() {
    long timeElapsed = lastSubmission.until(Instant.now(), ChronoUnit.MILLIS);
    long requiredWait = Math.max(this.delay, this.quietPeriod);
    return Math.max(0, requiredWait - timeElapsed);
  }

  protected void doScheduleJob(Job schedulerJob) {
    long max = computeDelayForNextScheduling();
    scheduleJobUsingDelay(schedulerJob, max);
  }

  protected void scheduleJobUsingDelay(Job schedulerJob, long delay) {
    schedulerJob.schedule(delay);
  }

  /**
   * Also records now as the last submission, so computeTimeLeft measures from this call; calling
   * it has that side effect.
   */
  public long computeDelayForNextScheduling() {
    lastSubmission = Instant.now();
    long max = Math.max(this.delay, this.quietPeriod);
    return max;
  }

  /**
   * Returns true after rescheduling the dispatcher for the remaining time; in that case the caller
   * must not process now.
   */
  protected boolean postponeIfNeeded(Job dispatcherJob) {
    long timeLeft = computeTimeLeft();
    if (timeLeft > 0) {
      this.scheduleJobUsingDelay(dispatcherJob, timeLeft);
      return true;
    }

    return false;
  }

  protected void resetName() {
    getCurrentJob().setName(name);
  }

  protected Job getCurrentJob() {
    return Job.getJobManager().currentJob();
  }

  protected void processRequests(IProgressMonitor monitor, BatchSupplier<R> batches) {
    getCurrentJob().setName(name);
    monitor.setTaskName(name);
    // The consumer ignores the monitor handed to it and reports to the outer monitor. It keeps
    // taking batches until the supplier is empty, so a cancelable supplier is how a run stops
    // early.
    this.operation.run(operationMonitor -> {
      Optional<BackgroundRequest.Batch<R>> batch = batches.takeNext();
      while (batch.isPresent()) {
        BackgroundRequest.Batch<R> tempBatch = batch.get();
        batchProcessor.processBatch(monitor, tempBatch.getRequests());
        batch = batches.takeNext();
      }
    }, monitor);
  }

  protected void configureJob(Job toConfigure) {
    jobConfigurer.accept(toConfigure);
  }

}
