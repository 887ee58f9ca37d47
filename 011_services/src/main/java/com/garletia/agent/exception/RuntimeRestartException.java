/*
 * The AgentException that AdministrationService.restartRuntime declares;
 * DefaultAdministrationService throws it on every call, and the constructors only forward the
 * message and cause.
 */
package com.garletia.agent.exception;

public class RuntimeRestartException extends AgentException {

  public RuntimeRestartException() {
    super();
  }

  public RuntimeRestartException(String message) {
    super(message);
  }

  public RuntimeRestartException(String message, Throwable cause) {
    super(message, cause);
  }

  public RuntimeRestartException(Throwable cause) {
    super(cause);
  }
}
