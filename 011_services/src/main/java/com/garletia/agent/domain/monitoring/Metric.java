package com.garletia.agent.domain.monitoring;

/**
 * One measured value of the runtime (memory, load, message counts...) at a point in time.
 */
public class Metric {

  private final String name;
  private final Number value;
  private final long timestamp;

  public Metric(String name, Number value, long timestamp) {
    this.name = name;
    this.value = value;
    this.timestamp = timestamp;
  }

  public String getName() {
    return name;
  }

  public Number getValue() {
    return value;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
