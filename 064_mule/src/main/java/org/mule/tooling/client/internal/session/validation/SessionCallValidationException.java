package org.mule.tooling.client.internal.session.validation;

/**
 * A call on a declaration session was refused before reaching the runtime: the message, the short reason and the
 * failure code it is answered with.
 */
public class SessionCallValidationException extends Exception {

  private final String reason;
  private final String failureCode;

  public SessionCallValidationException(String message, String reason, String failureCode) {
    super(message);
    this.reason = reason;
    this.failureCode = failureCode;
  }

  public String getReason() {
    return reason;
  }

  public String getFailureCode() {
    return failureCode;
  }
}
