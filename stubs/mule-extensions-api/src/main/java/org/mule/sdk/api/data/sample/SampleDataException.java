// Stand-in for outside code: org.mule.sdk.api.data.sample.SampleDataException, with the members its callers use.
package org.mule.sdk.api.data.sample;

public class SampleDataException extends Exception {

  public static final String UNKNOWN = "UNKNOWN";
  public static final String MISSING_REQUIRED_PARAMETERS = "MISSING_REQUIRED_PARAMETERS";

  private final String failureCode;

  public SampleDataException(String message, String failureCode) {
    super(message);
    this.failureCode = failureCode;
  }

  public SampleDataException(String message, String failureCode, Throwable cause) {
    super(message, cause);
    this.failureCode = failureCode;
  }

  public String getFailureCode() {
    return failureCode;
  }
}
