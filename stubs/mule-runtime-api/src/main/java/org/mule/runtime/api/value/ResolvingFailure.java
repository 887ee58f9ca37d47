// Stand-in for outside code: org.mule.runtime.api.value.ResolvingFailure, with the members its callers use.
package org.mule.runtime.api.value;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Why resolving values failed: a message, the reason (the failure's trace) and a failure code. */
public class ResolvingFailure {

  private final String message;
  private final String reason;
  private final String failureCode;

  private ResolvingFailure(String message, String reason, String failureCode) {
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

  public static class Builder {

    private String message;
    private String reason = "";
    private String failureCode = "UNKNOWN";

    private Builder() {}

    /** A failure built from the exception: its message, and its stack trace as the reason. */
    public static Builder newFailure(Throwable throwable) {
      Builder builder = new Builder();
      builder.message = throwable.getMessage();
      StringWriter trace = new StringWriter();
      throwable.printStackTrace(new PrintWriter(trace));
      builder.reason = trace.toString();
      return builder;
    }

    public static Builder newFailure() {
      return new Builder();
    }

    public Builder withMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder withReason(String reason) {
      this.reason = reason;
      return this;
    }

    public Builder withFailureCode(String failureCode) {
      this.failureCode = failureCode;
      return this;
    }

    public ResolvingFailure build() {
      return new ResolvingFailure(message, reason, failureCode);
    }
  }
}
