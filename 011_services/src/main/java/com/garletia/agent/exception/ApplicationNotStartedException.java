/*
 * Checked exception under AgentException, caught by handlers of that base type; the constructors
 * add no state and only forward message and cause.
 */
package com.garletia.agent.exception;

public class ApplicationNotStartedException extends AgentException {

  public ApplicationNotStartedException() {
    super();
  }

  public ApplicationNotStartedException(String message) {
    super(message);
  }

  public ApplicationNotStartedException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApplicationNotStartedException(Throwable cause) {
    super(cause);
  }
}
