// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataFailure, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.io.Serializable;

/** Why resolving metadata failed: message, reason, code and the part of the component. */
public class MetadataFailure implements Serializable {

  private final String message;
  private final String reason;
  private final FailureCode failureCode;
  private final MetadataComponent failingComponent;

  public MetadataFailure(String message, String reason, FailureCode failureCode, MetadataComponent failingComponent) {
    this.message = message;
    this.reason = reason;
    this.failureCode = failureCode;
    this.failingComponent = failingComponent;
  }

  public String getMessage() {
    return message;
  }

  public String getReason() {
    return reason;
  }

  public FailureCode getFailureCode() {
    return failureCode;
  }

  public MetadataComponent getFailingComponent() {
    return failingComponent;
  }

  /** Builds a failure step by step; it ends by naming the part of the component it is about. */
  public static class Builder {

    private String message;
    private String reason;
    private FailureCode failureCode;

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

    public Builder withFailureCode(FailureCode failureCode) {
      this.failureCode = failureCode;
      return this;
    }

    public MetadataFailure onComponent() {
      return new MetadataFailure(message, reason, failureCode, new MetadataComponent("COMPONENT"));
    }

    public MetadataFailure onKeys() {
      return new MetadataFailure(message, reason, failureCode, new MetadataComponent("KEYS"));
    }
  }
}
