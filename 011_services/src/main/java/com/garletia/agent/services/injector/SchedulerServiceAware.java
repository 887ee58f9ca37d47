package com.garletia.agent.services.injector;

import org.mule.runtime.api.scheduler.SchedulerService;

/**
 * Agent components that run tasks on the runtime's schedulers receive the scheduler service here.
 */
public interface SchedulerServiceAware {

  void setSchedulerService(SchedulerService schedulerService);
}
