/*
 * Checked exception under AgentException, so it must be declared or caught; every constructor just
 * forwards its message and cause upward.
 */
package com.garletia.agent.exception;

public class AgentInitializationException extends AgentException {

  public AgentInitializationException() {
    super();
  }

  public AgentInitializationException(String message) {
    super(message);
  }

  public AgentInitializationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentInitializationException(Throwable cause) {
    super(cause);
  }
}
