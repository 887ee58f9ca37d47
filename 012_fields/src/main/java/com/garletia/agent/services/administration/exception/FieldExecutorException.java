/*
 * An AgentException subclass that takes a message and, optionally, the cause it wraps.
 */
package com.garletia.agent.services.administration.exception;

import com.garletia.agent.exception.AgentException;

public class FieldExecutorException extends AgentException {

  public FieldExecutorException(String message) {
    super(message);
  }

  public FieldExecutorException(String message, Throwable cause) {
    super(message, cause);
  }
}
