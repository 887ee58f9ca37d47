// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.scheduler;

public interface SchedulerService {

  Scheduler cpuLightScheduler();

  Scheduler cpuLightScheduler(SchedulerConfig config);

  Scheduler ioScheduler();

  Scheduler ioScheduler(SchedulerConfig config);

  Scheduler cpuIntensiveScheduler();

  Scheduler customScheduler(SchedulerConfig config);

  Scheduler customScheduler(SchedulerConfig config, int queueSize);
}
