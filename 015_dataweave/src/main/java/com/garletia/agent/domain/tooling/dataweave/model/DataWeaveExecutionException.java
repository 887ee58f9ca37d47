package com.garletia.agent.domain.tooling.dataweave.model;

/**
 * A preview failed for a reason other than the script itself.
 */
public class DataWeaveExecutionException extends RuntimeException {

  public DataWeaveExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
