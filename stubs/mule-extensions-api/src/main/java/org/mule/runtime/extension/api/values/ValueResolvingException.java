// Stand-in for outside code: org.mule.runtime.extension.api.values.ValueResolvingException, with the members its callers use.
package org.mule.runtime.extension.api.values;

public class ValueResolvingException extends Exception {

  public static final String UNKNOWN = "UNKNOWN";

  private final String failureCode;

  public ValueResolvingException(String message, String failureCode) {
    super(message);
    this.failureCode = failureCode;
  }

  public ValueResolvingException(String message, String failureCode, Throwable cause) {
    super(message, cause);
    this.failureCode = failureCode;
  }

  public String getFailureCode() {
    return failureCode;
  }
}
