// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.connectivity;

import java.io.Serializable;

import org.mule.runtime.api.message.ErrorType;

/** Outcome of testing a connection: valid, or why not. */
public interface ConnectionValidationResult {

  boolean isValid();

  String getMessage();

  ErrorType getErrorType();

  String getException();

  /** A valid connection, as the API hands it to the studio. */
  static ConnectionValidationResult success() {
    return new Result(true, null, null, null);
  }

  /** A refused connection, as the API hands it to the studio: the message, error type and exception trace. */
  static ConnectionValidationResult failure(String message, ErrorType errorType, String exception) {
    return new Result(false, message, errorType, exception);
  }

  /** The API's own form of a result, which both sides of the tooling client's class loaders read. */
  final class Result implements ConnectionValidationResult, Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean valid;
    private final String message;
    private final ErrorType errorType;
    private final String exception;

    private Result(boolean valid, String message, ErrorType errorType, String exception) {
      this.valid = valid;
      this.message = message;
      this.errorType = errorType;
      this.exception = exception;
    }

    @Override
    public boolean isValid() {
      return valid;
    }

    @Override
    public String getMessage() {
      return message;
    }

    @Override
    public ErrorType getErrorType() {
      return errorType;
    }

    @Override
    public String getException() {
      return exception;
    }
  }
}
