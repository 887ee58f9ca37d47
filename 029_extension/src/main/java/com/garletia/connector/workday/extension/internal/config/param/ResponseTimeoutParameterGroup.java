/*
 * Holds the two parameters that together make a per-call response timeout: a count and its unit.
 * Neither can be an expression. The pair becomes milliseconds as in WorkdayConnection.invoke, so
 * the defaults 60 and SECONDS give 60000.
 */
package com.garletia.connector.workday.extension.internal.config.param;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Per-call response timeout; the count is read together with its unit.
 */
public class ResponseTimeoutParameterGroup {

  @Parameter
  @Optional(defaultValue = "60")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @DisplayName("Response Timeout")
  @Summary("The time to wait for a response.")
  @Placement(tab = "Advanced", order = 1)
  private Integer responseTimeout = 60;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @DisplayName("Response Timeout Unit")
  @Summary("The unit for Response timeout")
  @Placement(tab = "Advanced", order = 2)
  private TimeUnit responseTimeoutUnit = TimeUnit.SECONDS;

  public Integer getResponseTimeout() {
    return responseTimeout;
  }

  public TimeUnit getResponseTimeoutUnit() {
    return responseTimeoutUnit;
  }
}
