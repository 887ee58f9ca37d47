/*
 * The AgentException that AdministrationService.shutdownRuntime declares; the constructors only
 * forward the message and cause, and DefaultAdministrationService never throws it.
 */
package com.garletia.agent.exception;

public class RuntimeShutdownException extends AgentException {

  public RuntimeShutdownException() {
    super();
  }

  public RuntimeShutdownException(String message) {
    super(message);
  }

  public RuntimeShutdownException(String message, Throwable cause) {
    super(message, cause);
  }

  public RuntimeShutdownException(Throwable cause) {
    super(cause);
  }
}
