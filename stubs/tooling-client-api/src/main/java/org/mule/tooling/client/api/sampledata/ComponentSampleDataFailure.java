// Stand-in for outside code: org.mule.tooling.client.api.sampledata.ComponentSampleDataFailure, with the members its callers use.
package org.mule.tooling.client.api.sampledata;

import java.io.Serializable;

/** Why sample data could not be had for a component: message, reason and failure code. */
public class ComponentSampleDataFailure implements Serializable {

  private final String message;
  private final String reason;
  private final String failureCode;

  public ComponentSampleDataFailure(String message, String reason, String failureCode) {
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
