/*
 * Carries a read timeout amount and its unit, supplied by the runtime from the annotated fields or
 * by the constructor. Getters replace a missing amount with 0 and a missing unit with SECONDS.
 * Because equals, hashCode and toString all go through the getters, a null field behaves exactly
 * like its default.
 */
package org.mule.extension.salesforce.internal.param;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Read timeout of one request: how long to wait for the response. Zero means no timeout.
 */
public class ReadTimeoutParams {

  @Parameter
  @Optional(defaultValue = "0")
  @DisplayName("Read timeout")
  @Summary("Specifies the amount of time that the consumer waits for a response before it times out. A value of 0 means no timeout.")
  private Integer readTimeout;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Read timeout time unit")
  @Summary("Time unit of the read timeout.")
  private TimeUnit readTimeoutUnit;

  public ReadTimeoutParams() {}

  public ReadTimeoutParams(Integer readTimeout, TimeUnit readTimeoutUnit) {
    this.readTimeout = readTimeout;
    this.readTimeoutUnit = readTimeoutUnit;
  }

  public Integer getReadTimeout() {
    return readTimeout == null ? 0 : readTimeout;
  }

  public TimeUnit getReadTimeoutUnit() {
    return readTimeoutUnit == null ? TimeUnit.SECONDS : readTimeoutUnit;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An instanceof test rather than a class check lets instances of a subclass compare equal to
    // instances of this class.
    if (!(o instanceof ReadTimeoutParams)) {
      return false;
    }
    ReadTimeoutParams that = (ReadTimeoutParams) o;
    // Comparing through the getters makes new ReadTimeoutParams(null, null) equal to new
    // ReadTimeoutParams(0, SECONDS), with the same hash, and both print as "0 SECONDS".
    return Objects.equals(getReadTimeout(), that.getReadTimeout()) && getReadTimeoutUnit() == that.getReadTimeoutUnit();
  }

  @Override
  public int hashCode() {
    return Objects.hash(getReadTimeout(), getReadTimeoutUnit());
  }

  @Override
  public String toString() {
    return getReadTimeout() + " " + getReadTimeoutUnit();
  }
}
