/*
 * Unchecked exception outside the AgentException family, so callers need not declare it;
 * constructors forward message and cause to RuntimeException.
 */
package com.garletia.agent.exception;

public class AgentInstallerException extends RuntimeException {

  public AgentInstallerException() {
    super();
  }

  public AgentInstallerException(String message) {
    super(message);
  }

  public AgentInstallerException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentInstallerException(Throwable cause) {
    super(cause);
  }
}
