/*
 * Another AgentException subtype that holds no state of its own; each of its four constructors
 * forwards the message and cause to the superclass.
 */
package com.garletia.agent.exception;

public class InvalidFieldException extends AgentException {

  public InvalidFieldException() {
    super();
  }

  public InvalidFieldException(String message) {
    super(message);
  }

  public InvalidFieldException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidFieldException(Throwable cause) {
    super(cause);
  }
}
