/*
 * Checked base of the agent's exception family; the four constructors pass message and cause
 * straight to Exception.
 */
package com.garletia.agent.exception;

public class AgentException extends Exception {

  public AgentException() {
    super();
  }

  public AgentException(String message) {
    super(message);
  }

  public AgentException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentException(Throwable cause) {
    super(cause);
  }
}
