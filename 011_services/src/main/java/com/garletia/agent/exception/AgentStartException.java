/*
 * Checked subtype of AgentException; its constructors add no state and forward message and cause
 * to the parent unchanged.
 */
package com.garletia.agent.exception;

public class AgentStartException extends AgentException {

  public AgentStartException() {
    super();
  }

  public AgentStartException(String message) {
    super(message);
  }

  public AgentStartException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentStartException(Throwable cause) {
    super(cause);
  }
}
