/*
 * Unchecked exception that callers need not declare, outside the AgentException hierarchy; the
 * four constructors forward message and cause to RuntimeException.
 */
package com.garletia.agent.exception;

public class ApiHealthCheckNotReadyException extends RuntimeException {

  public ApiHealthCheckNotReadyException() {
    super();
  }

  public ApiHealthCheckNotReadyException(String message) {
    super(message);
  }

  public ApiHealthCheckNotReadyException(String message, Throwable cause) {
    super(message, cause);
  }

  public ApiHealthCheckNotReadyException(Throwable cause) {
    super(cause);
  }
}
