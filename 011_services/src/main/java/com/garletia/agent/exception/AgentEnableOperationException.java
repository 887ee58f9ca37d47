/*
 * Checked exception extending AgentException, so a catch of AgentException also catches it; each
 * constructor only forwards to its super constructor.
 */
package com.garletia.agent.exception;

public class AgentEnableOperationException extends AgentException {

  public AgentEnableOperationException() {
    super();
  }

  public AgentEnableOperationException(String message) {
    super(message);
  }

  public AgentEnableOperationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentEnableOperationException(Throwable cause) {
    super(cause);
  }
}
