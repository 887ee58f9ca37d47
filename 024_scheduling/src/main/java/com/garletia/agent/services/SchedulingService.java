/*
 * Agent operations over an application's scheduler sources: reading them, applying configured
 * settings to them, combining the application's list with a configured one, and triggering the
 * scheduler of a named flow.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.scheduler.Scheduler;
import java.util.List;

/**
 * The contract of the agent service implemented by AgentSchedulingService.
 */
public interface SchedulingService {

  List<Scheduler> getSchedulers(String applicationName) throws IllegalArgumentException;

  void applySchedulerConfigurations(String applicationName, List<Scheduler> schedulers);

  List<Scheduler> mergeSchedulers(List<Scheduler> applicationSchedulers, List<Scheduler> configuredSchedulers);

  void applySchedulerConfigurationsManagedInApplicationDescriptor(String applicationName, String flowName);

  void triggerScheduler(String applicationName, String flowName);
}
