// Stand-in for outside code: org.mule.tooling.client.api.value.resolver.ValueResolverFailure, with the members its callers use.
package org.mule.tooling.client.api.value.resolver;

import java.io.Serializable;

/** Why a parameter's values could not be resolved: message, reason and failure code. */
public class ValueResolverFailure implements Serializable {

  private final String message;
  private final String reason;
  private final String failureCode;

  public ValueResolverFailure(String message, String reason, String failureCode) {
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
