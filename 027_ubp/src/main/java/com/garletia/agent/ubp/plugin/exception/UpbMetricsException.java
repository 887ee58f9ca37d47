package com.garletia.agent.ubp.plugin.exception;

/**
 * Usage metrics could not be collected for an application.
 */
public class UpbMetricsException extends RuntimeException {

  public UpbMetricsException(String message) {
    super(message);
  }
}
