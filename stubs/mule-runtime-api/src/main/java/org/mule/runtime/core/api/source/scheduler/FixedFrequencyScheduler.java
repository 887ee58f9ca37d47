// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.source.scheduler;

import org.mule.runtime.api.source.FixedFrequencySchedulerConfiguration;

import java.util.concurrent.TimeUnit;

public class FixedFrequencyScheduler implements FixedFrequencySchedulerConfiguration {

  private long frequency = 1000;
  private long startDelay;
  private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

  @Override
  public long getFrequency() {
    return frequency;
  }

  public void setFrequency(long frequency) {
    this.frequency = frequency;
  }

  @Override
  public TimeUnit getTimeUnit() {
    return timeUnit;
  }

  public void setTimeUnit(TimeUnit timeUnit) {
    this.timeUnit = timeUnit;
  }

  @Override
  public long getStartDelay() {
    return startDelay;
  }

  public void setStartDelay(long startDelay) {
    this.startDelay = startDelay;
  }
}
