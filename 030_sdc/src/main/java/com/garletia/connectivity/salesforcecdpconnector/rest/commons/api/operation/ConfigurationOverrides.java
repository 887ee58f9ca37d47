/*
 * Holds an operation's response timeout, its unit and the streaming mode, and combines the timeout
 * and unit into one millisecond count.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.extension.api.annotation.param.ConfigOverride;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Per-operation values of the configuration's defaults; the runtime fills an unset one from the
 * configuration.
 */
public class ConfigurationOverrides {

  @Parameter
  @Optional
  @ConfigOverride
  @Placement(tab = "Advanced")
  private Integer responseTimeout;

  @Parameter
  @Optional
  @ConfigOverride
  @Placement(tab = "Advanced")
  private TimeUnit responseTimeoutUnit;

  @Parameter
  @Optional
  @ConfigOverride
  @Placement(tab = "Advanced")
  private StreamingType streamingType;

  /**
   * Converts through the unit, so 10 SECONDS gives 10000. Math.toIntExact throws
   * ArithmeticException past int range; 30 DAYS, which is 2592000000 ms, already fails.
   */
  public int getResponseTimeoutAsMillis() {
    return Math.toIntExact(responseTimeoutUnit.toMillis(responseTimeout));
  }

  public StreamingType getStreamingType() {
    return streamingType;
  }
}
