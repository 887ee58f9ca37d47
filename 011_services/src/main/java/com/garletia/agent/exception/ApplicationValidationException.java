/*
 * Checked subtype of AgentException with no state of its own; each constructor forwards message
 * and cause unchanged to the parent constructor.
 */
package com.garletia.agent.exception;

public class ApplicationValidationException extends AgentException {

  public ApplicationValidationException() {
    super();
  }

  public ApplicationValidationException(String message) {
    super(message);
  }

  public ApplicationValidationException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApplicationValidationException(Throwable cause) {
    super(cause);
  }
}
