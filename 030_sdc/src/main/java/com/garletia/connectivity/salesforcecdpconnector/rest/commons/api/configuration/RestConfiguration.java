/*
 * Holds the response timeout and the request-body streaming choice of a configuration as
 * parameters on the Advanced tab. Each field's Java initializer matches its declared default, so
 * an instance built without parameters reads 60 seconds and AUTO.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.StreamingType;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Defaults every operation of the configuration takes unless it overrides them.
 */
public class RestConfiguration {

  /**
   * The amount is counted in responseTimeoutUnit, so 60 with SECONDS is 60000 once converted to
   * the milliseconds that RestConnection.request takes. Expressions are not accepted, so the value
   * is fixed when the configuration is built.
   */
  @Parameter
  @Optional(defaultValue = "60")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @Placement(tab = "Advanced")
  @Summary("The time to wait for a response.")
  private int responseTimeout = 60;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @Placement(tab = "Advanced")
  private TimeUnit responseTimeoutUnit = TimeUnit.SECONDS;

  @Parameter
  @Optional(defaultValue = "AUTO")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  @Placement(tab = "Advanced")
  @Summary("Whether request bodies are streamed.")
  private StreamingType streamingType = StreamingType.AUTO;

  public int getResponseTimeout() {
    return responseTimeout;
  }

  public TimeUnit getResponseTimeoutUnit() {
    return responseTimeoutUnit;
  }

  public StreamingType getStreamingType() {
    return streamingType;
  }
}
