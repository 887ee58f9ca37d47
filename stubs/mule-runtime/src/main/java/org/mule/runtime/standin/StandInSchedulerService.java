// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerConfig;
import org.mule.runtime.api.scheduler.SchedulerService;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Schedulers over plain scheduled thread pools, with daemon threads named after the scheduler.
 */
public class StandInSchedulerService implements SchedulerService {

  private static final int POOL_SIZE = 2;

  @Override
  public Scheduler cpuLightScheduler() {
    return customScheduler(SchedulerConfig.config().withName("cpuLight"));
  }

  @Override
  public Scheduler cpuLightScheduler(SchedulerConfig config) {
    return customScheduler(config);
  }

  @Override
  public Scheduler ioScheduler() {
    return customScheduler(SchedulerConfig.config().withName("io"));
  }

  @Override
  public Scheduler ioScheduler(SchedulerConfig config) {
    return customScheduler(config);
  }

  @Override
  public Scheduler cpuIntensiveScheduler() {
    return customScheduler(SchedulerConfig.config().withName("cpuIntensive"));
  }

  @Override
  public Scheduler customScheduler(SchedulerConfig config) {
    Integer max = config.getMaxConcurrentTasks();
    return new PoolScheduler(String.valueOf(config.getSchedulerName()), max != null ? max : POOL_SIZE);
  }

  @Override
  public Scheduler customScheduler(SchedulerConfig config, int queueSize) {
    // The queue size is ignored here, so the pool keeps the unbounded queue of a scheduled thread
    // pool, unlike the runtime's scheduler service, which holds at most that many waiting tasks.
    return customScheduler(config);
  }

  private static final class PoolScheduler extends ScheduledThreadPoolExecutor implements Scheduler {

    private final String name;

    PoolScheduler(String name, int size) {
      super(size, new java.util.concurrent.ThreadFactory() {

        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
          Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
          thread.setDaemon(true);
          return thread;
        }
      });
      this.name = name;
    }

    @Override
    public void stop() {
      shutdownNow();
    }

    @Override
    public String getName() {
      return name;
    }
  }
}
