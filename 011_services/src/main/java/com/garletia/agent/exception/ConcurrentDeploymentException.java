/*
 * An AgentException subtype whose four constructors pass the message and cause unchanged to the
 * superclass, so callers tell it apart only by its type.
 */
package com.garletia.agent.exception;

public class ConcurrentDeploymentException extends AgentException {

  public ConcurrentDeploymentException() {
    super();
  }

  public ConcurrentDeploymentException(String message) {
    super(message);
  }

  public ConcurrentDeploymentException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConcurrentDeploymentException(Throwable cause) {
    super(cause);
  }
}
