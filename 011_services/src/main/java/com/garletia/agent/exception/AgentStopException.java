/*
 * Checked exception extending AgentException; each of the four constructors only forwards its
 * message and cause to the parent.
 */
package com.garletia.agent.exception;

public class AgentStopException extends AgentException {

  public AgentStopException() {
    super();
  }

  public AgentStopException(String message) {
    super(message);
  }

  public AgentStopException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentStopException(Throwable cause) {
    super(cause);
  }
}
