// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.source.scheduler;

import org.mule.runtime.api.source.CronSchedulerConfiguration;

public class CronScheduler implements CronSchedulerConfiguration {

  private String expression;
  private String timeZone;

  @Override
  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  @Override
  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
}
