/*
 * Per-application scheduler settings on top of the shared application configuration fields.
 */
package com.garletia.agent.services.scheduling;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.domain.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduler settings kept for one application.
 */
public class SchedulerConfiguration extends ApplicationConfiguration {

  private List<Scheduler> schedulers = new ArrayList<>();

  public SchedulerConfiguration() {}

  public SchedulerConfiguration(String applicationName, List<Scheduler> schedulers) {
    this.applicationName = applicationName;
    // Copies the given list, so later changes to the caller's list don't reach this configuration.
    this.schedulers = new ArrayList<>(schedulers);
  }

  public List<Scheduler> getSchedulers() {
    // Replaces a null field with a stored empty list, so the getter never returns null and
    // additions made through it are kept.
    if (schedulers == null) {
      schedulers = new ArrayList<>();
    }
    return schedulers;
  }
}
