// Stand-in for outside code: org.mule.runtime.api.value.ResolvingFailure, with the members its callers use.
package org.mule.runtime.api.value;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Why resolving values failed: a message, the reason (the failure's trace) and a failure code. */
public interface ResolvingFailure {

  String getMessage();

  String getReason();

  String getFailureCode();

  class Builder {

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

    public ResolvingFailure build() {
      String message = this.message;
      String reason = this.reason;
      String failureCode = this.failureCode;
      return new ResolvingFailure() {

        @Override
        public String getMessage() {
          return message;
        }

        @Override
        public String getReason() {
          return reason;
        }

        @Override
        public String getFailureCode() {
          return failureCode;
        }
      };
    }
  }
}
