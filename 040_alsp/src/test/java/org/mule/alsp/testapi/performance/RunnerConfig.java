/*
 * Mutable holder for the settings a performance runner carries from setup into test execution:
 * thread count, default timing, default limits per telemetry type and the JUnit notifier.
 */
package org.mule.alsp.testapi.performance;

import java.util.EnumMap;
import java.util.Map;

import org.junit.runner.notification.RunNotifier;
import org.mule.alsp.telemetry.TelemetryType;

class RunnerConfig {

  /**
   * Stays at a single thread until it is set.
   */
  private int threads = 1;
  private EnumMap<TelemetryType, TimingTest> defaultTelemetryLimits = new EnumMap<>(TelemetryType.class);

  private TimingTest defaultTiming;

  private RunNotifier notifier;

  public int getThreads() {
    return threads;
  }

  public void setThreads(int threads) {
    this.threads = threads;
  }

  /**
   * Returns the stored map itself, so callers that change it change this config's defaults.
   */
  public Map<TelemetryType, TimingTest> getDefaultTelemetryLimits() {
    return defaultTelemetryLimits;
  }

  public void setDefaultTelemetryLimits(EnumMap<TelemetryType, TimingTest> defaultTelemetryLimits) {
    this.defaultTelemetryLimits = defaultTelemetryLimits;
  }

  public RunNotifier getNotifier() {
    return notifier;
  }

  public void setNotifier(RunNotifier notifier) {
    this.notifier = notifier;
  }

  public TimingTest getDefaultTiming() {
    return defaultTiming;
  }

  public void setDefaultTiming(TimingTest defaultTiming) {
    this.defaultTiming = defaultTiming;
  }
}
