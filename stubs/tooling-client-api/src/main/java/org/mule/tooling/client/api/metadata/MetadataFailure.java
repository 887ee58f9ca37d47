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
}
