/*
 * Front end that collects requests into a store and asks a scheduler to process them. Callers get
 * a Builder through builder, choose the store, batch size, quiet period and scheduler kind, and
 * then build. submit and submitAll add to the store and schedule unless suspended, and resume
 * schedules whatever piled up. stop clears the backlog before shutting the scheduler down.
 */
package org.mule.tooling.core.background;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Assert;

public class BackgroundRequestExecutor<R extends BackgroundRequest> {

  private static final int DEFAULT_BATCH_SIZE = 200;
  private RequestStore<R> backlog;
  private AtomicBoolean suspended = new AtomicBoolean(false);
  private ExecutionScheduler<R> executionScheduler;

  public static class Builder<BR extends BackgroundRequest> {

    private String name;
    private BatchProcessor<BR> batchProcessor;
    /**
     * By default the operation just calls the work with the given monitor on the current thread.
     */
    private BatchProcessor.BackgroundOperation operation = Consumer::accept;
    private RequestStore<BR> store;
    private ExecutionScheduler<BR> executionScheduler;
    private int jobCount = 1;
    private boolean drainQueue = false;
    private ExecutionScheduler.JobConfigurer jobConfigurer;
    private int quietPeriod;
    private int batchSize = DEFAULT_BATCH_SIZE;

    private Builder(BatchProcessor<BR> batchProcessor) {
      this.batchProcessor = Objects.requireNonNull(batchProcessor);
    }

    public Builder<BR> name(String name) {
      this.name = name;
      return this;
    }

    public Builder<BR> store(RequestStore<BR> backlog) {
      this.store = backlog;
      return this;
    }

    public Builder<BR> jobConfigurer(ExecutionScheduler.JobConfigurer jobConfigurer) {
      Assert.isLegal(executionScheduler == null, "Must be set after execution scheduler");
      this.jobConfigurer = jobConfigurer;
      return this;
    }

    public Builder<BR> batchSize(int batchSize) {
      this.batchSize = batchSize;
      return this;
    }

    public Builder<BR> quietPeriod(int quietPeriod) {
      this.quietPeriod = quietPeriod;
      return this;
    }

    public Builder<BR> jobCount(int jobCount) {
      Assert.isLegal(executionScheduler == null, "Must be set after execution scheduler");
      this.jobCount = jobCount;
      return this;
    }

    public Builder<BR> drainQueue(boolean drainQueue) {
      Assert.isLegal(executionScheduler == null, "Must be set after execution scheduler");
      this.drainQueue = drainQueue;
      return this;
    }

    public Builder<BR> operation(BatchProcessor.BackgroundOperation operation) {
      this.operation = Objects.requireNonNull(operation);
      return this;
    }

    public ExecutionScheduler<BR> simpleScheduler(long delay) {
      return new SimpleExecutionScheduler<BR>(name, store, operation, batchProcessor, batchSize, quietPeriod, drainQueue,
                                              this.jobConfigurer, delay);
    }

    private ExecutionScheduler<BR> parallelScheduler() {
      return new ParallelExecutionScheduler<BR>(name, store, operation, batchProcessor, batchSize, quietPeriod, jobCount,
                                                this.jobConfigurer);
    }

    /**
     * The store is defaulted to a FIFO QueueStore before the supplier runs, because the scheduler
     * factories read this.store when they construct the scheduler.
     */
    public BackgroundRequestExecutor<BR> build(Supplier<ExecutionScheduler<BR>> executionScheduler) {
      if (this.store == null) {
        this.store = new QueueStore<>();
      }
      assert batchSize > 0;
      Objects.requireNonNull(name, () -> "name");
      Objects.requireNonNull(operation, () -> "transaction");
      Objects.requireNonNull(store, () -> "store");
      return new BackgroundRequestExecutor<>(store, executionScheduler.get());
    }

    /**
     * jobCount must be set before build, since parallelScheduler reads it when the supplier is
     * invoked.
     */
    public BackgroundRequestExecutor<BR> buildParallel(int jobCount) {
      return jobCount(jobCount).build(this::parallelScheduler);
    }

    public BackgroundRequestExecutor<BR> buildSimple(boolean drainQueue, long delay) {
      drainQueue(drainQueue);
      return build(() -> this.simpleScheduler(delay));
    }

    /**
     * Builds a simple scheduler with drainQueue true and zero delay.
     */
    public BackgroundRequestExecutor<BR> build() {
      return buildSimple(true, 0);
    }

    public BackgroundRequestExecutor<BR> build(String name) {
      return this.name(name).buildSimple(true, 0);
    }
  }

  public static <R extends BackgroundRequest> Builder<R> builder(String name,
                                                                 BatchProcessor<R> batchProcessor) {
    return new Builder<R>(batchProcessor).name(name);
  }

  private BackgroundRequestExecutor(RequestStore<R> backlog, ExecutionScheduler<R> executionScheduler) {
    this.backlog = backlog;
    this.executionScheduler = executionScheduler;
  }

  /**
   * The request is always stored; while suspended it waits in the backlog until resume schedules a
   * run.
   */
  public void submit(R request) {
    internalSubmit(request);
    if (!suspended.get()) {
      this.scheduleJob();
    }
  }

  private void internalSubmit(R request) {
    traceRequest(request);
    backlog.addRequest(request);
  }

  private void traceRequest(R request) {
  }

  /**
   * All requests are stored first, and one schedule call covers them rather than one call per
   * request.
   */
  public void submitAll(List<R> requests) {
    requests.forEach(this::internalSubmit);
    if (!suspended.get()) {
      this.scheduleJob();
    }
  }

  private void scheduleJob() {
    this.executionScheduler.schedule();
  }

  public void suspend() {
    suspended.set(true);
  }

  public void resume() {
    suspended.set(false);
    this.scheduleJob();
  }

  public void cancel() {
    this.executionScheduler.cancel();
  }

  /**
   * Suspending comes first so that no submission during shutdown reschedules a job. Pending
   * requests are then dropped before the running work is cancelled and waited for.
   */
  public void stop() throws InterruptedException {
    this.suspend();
    this.backlog.clear();
    this.cancel();
    this.executionScheduler.stop();
  }

  /**
   * Polls every 10 ms until the backlog is empty and the scheduler reports idle within the
   * remaining time. That time is floored at 1 ms, so a zero is never passed while time remains.
   * The final check decides the result, so a timeout returns false if work is still pending.
   */
  public boolean await(long timeout) throws InterruptedException {
    long start = System.currentTimeMillis();
    while (System.currentTimeMillis() - start <= timeout) {
      if (backlog.isEmpty()
          && executionScheduler.await(Long.max(1, timeout - (System.currentTimeMillis() - start)))) {
        break;
      }
      Thread.sleep(10);
    }
    if (backlog.isEmpty() && executionScheduler.await(0)) {
      return true;
    }
    else {
      return false;
    }
  }
}
