/*
 * Scheduler contract: schedule on submission, optional cancel and stop that do nothing by default,
 * await to wait up to a timeout, and a per-job configurer.
 */
package org.mule.tooling.core.background;

import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;

public interface ExecutionScheduler<R extends BackgroundRequest> {

  public void schedule();

  default void cancel() {
  }

  default void stop() throws InterruptedException {
  }

  public boolean await(long timeout) throws InterruptedException;

  public interface JobConfigurer extends Consumer<Job> {
  }

}
