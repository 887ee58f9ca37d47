/*
 * Fixed-frequency scheduler model holding frequency, time unit and start delay, and extending
 * hasSameConfiguration so all three must match besides the base settings.
 */
package com.garletia.agent.domain.scheduler;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A scheduler that runs its flow every frequency time units, after a start delay.
 */
public class FixedFrequencyScheduler extends Scheduler {

  /**
   * A boxed Long, so null stands for unset; Objects.equals treats two nulls as the same setting.
   */
  private Long frequency;
  private TimeUnit timeUnit;
  private Long startDelay;

  public Long getFrequency() {
    return frequency;
  }

  public void setFrequency(Long frequency) {
    this.frequency = frequency;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  public void setTimeUnit(TimeUnit timeUnit) {
    this.timeUnit = timeUnit;
  }

  public Long getStartDelay() {
    return startDelay;
  }

  public void setStartDelay(Long startDelay) {
    this.startDelay = startDelay;
  }

  @Override
  public boolean hasSameConfiguration(Scheduler o) {
    if (!super.hasSameConfiguration(o)) {
      return false;
    }
    // Cannot fail, because the base check already returned false for a null or differently classed
    // argument.
    FixedFrequencyScheduler other = (FixedFrequencyScheduler) o;
    // TimeUnit values are enum constants, so == compares them, null included.
    return Objects.equals(frequency, other.frequency) && timeUnit == other.timeUnit
        && Objects.equals(startDelay, other.startDelay);
  }
}
