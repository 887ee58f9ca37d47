/*
 * Unlike its sibling exceptions it extends RuntimeException, so it is unchecked and methods may
 * throw it without declaring it; the constructors only forward the message and cause.
 */
package com.garletia.agent.exception;

public class NoSuchApplicationException extends RuntimeException {

  public NoSuchApplicationException() {
    super();
  }

  public NoSuchApplicationException(String message) {
    super(message);
  }

  public NoSuchApplicationException(String message, Throwable cause) {
    super(message, cause);
  }

  public NoSuchApplicationException(Throwable cause) {
    super(cause);
  }
}
