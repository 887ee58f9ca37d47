package com.garletia.agent.domain.scheduler;

/**
 * The kinds of scheduler source.
 */
public enum SchedulerType {
  FixedFrequencyScheduler, CronScheduler
}
