// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.MetadataFailure, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/** Why resolving metadata failed (message, reason, code), and for which part of the component. */
public interface MetadataFailure extends Serializable {

  String getMessage();

  String getReason();

  FailureCode getFailureCode();

  MetadataComponent getFailingComponent();

  class Builder {

    private String message;
    private String reason = "";
    private FailureCode failureCode = FailureCode.UNKNOWN;

    private Builder() {}

    public static Builder newFailure() {
      return new Builder();
    }

    /** A failure built from the exception: its message, and its stack trace as the reason. */
    public static Builder newFailure(Exception exception) {
      Builder builder = new Builder();
      builder.message = exception.getMessage();
      StringWriter trace = new StringWriter();
      exception.printStackTrace(new PrintWriter(trace));
      builder.reason = trace.toString();
      return builder;
    }

    public Builder withMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder withReason(String reason) {
      this.reason = reason;
      return this;
    }

    public Builder withFailureCode(FailureCode failureCode) {
      this.failureCode = failureCode;
      return this;
    }

    public MetadataFailure onKeys() {
      return build(MetadataComponent.KEYS);
    }

    public MetadataFailure onComponent() {
      return build(MetadataComponent.COMPONENT);
    }

    private MetadataFailure build(MetadataComponent failingComponent) {
      String message = this.message;
      String reason = this.reason;
      FailureCode failureCode = this.failureCode;
      return new MetadataFailure() {

        @Override
        public String getMessage() {
          return message;
        }

        @Override
        public String getReason() {
          return reason;
        }

        @Override
        public FailureCode getFailureCode() {
          return failureCode;
        }

        @Override
        public MetadataComponent getFailingComponent() {
          return failingComponent;
        }
      };
    }
  }
}
