/*
 * Pairs an application name with its current schedulers; the list is stored as passed, not copied,
 * so later changes to it show through getSchedulers.
 */
package com.garletia.agent.domain.scheduler;

import java.util.List;

/**
 * Tells the handlers which schedulers an application has now.
 */
public class SchedulerNotification {

  private final String applicationName;
  private final List<Scheduler> schedulers;

  public SchedulerNotification(String applicationName, List<Scheduler> schedulers) {
    this.applicationName = applicationName;
    this.schedulers = schedulers;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public List<Scheduler> getSchedulers() {
    return schedulers;
  }
}
