package com.garletia.agent.domain.scheduler;

import java.util.Objects;

/**
 * A scheduler source of an application's flow, as the agent reports and configures it. Two schedulers
 * are equal when name, flow and type match; {@link #hasSameConfiguration} compares the settings.
 * Enabled null keeps the source's current state.
 */
public class Scheduler {

  private String name;
  private String flowName;
  private SchedulerType type;
  private Boolean enabled;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public SchedulerType getType() {
    return type;
  }

  public void setType(SchedulerType type) {
    this.type = type;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    Scheduler other = (Scheduler) o;
    return Objects.equals(name, other.name) && Objects.equals(flowName, other.flowName) && type == other.type;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, flowName, type);
  }

  /**
   * Whether the other scheduler's settings (enabled and those of its kind) match these.
   */
  public boolean hasSameConfiguration(Scheduler other) {
    return other != null && other.getClass() == getClass() && Objects.equals(enabled, other.enabled);
  }
}
