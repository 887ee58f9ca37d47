/*
 * Cron-based scheduler model that adds an expression and a time zone to the base fields;
 * hasSameConfiguration also requires both to match, with two nulls counting as equal.
 */
package com.garletia.agent.domain.scheduler;

import java.util.Objects;

/**
 * A scheduler that runs its flow on a cron expression, in a time zone.
 */
public class CronScheduler extends Scheduler {

  private String expression;
  private String timeZone;

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  @Override
  public boolean hasSameConfiguration(Scheduler o) {
    if (!super.hasSameConfiguration(o)) {
      return false;
    }
    // The cast holds because the super call has already returned false unless o is of exactly this
    // class.
    CronScheduler other = (CronScheduler) o;
    return Objects.equals(expression, other.expression) && Objects.equals(timeZone, other.timeZone);
  }
}
