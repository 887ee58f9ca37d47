/*
 * An AgentException subclass that takes a message and optionally a cause, so callers can catch
 * this type on its own.
 */
package com.garletia.agent.services.administration.exception;

import com.garletia.agent.exception.AgentException;

public class FieldOperationException extends AgentException {

  public FieldOperationException(String message) {
    super(message);
  }

  public FieldOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
