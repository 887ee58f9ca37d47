// Stand-in for outside code: org.mule.tooling.client.api.value.ResolvingFailure, with the members its callers use.
package org.mule.tooling.client.api.value;

import java.io.Serializable;

/** Why a value provider could not give its values: message, reason and failure code. */
public class ResolvingFailure implements Serializable {

  private final String message;
  private final String reason;
  private final String failureCode;

  public ResolvingFailure(String message, String reason, String failureCode) {
    this.message = message;
    this.reason = reason;
    this.failureCode = failureCode;
  }

  public String getMessage() {
    return message;
  }

  public String getReason() {
    return reason;
  }

  public String getFailureCode() {
    return failureCode;
  }
}
