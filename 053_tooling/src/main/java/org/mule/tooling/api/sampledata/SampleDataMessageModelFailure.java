package org.mule.tooling.api.sampledata;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Why sample data could not be resolved.
 */
public class SampleDataMessageModelFailure {

  public static final String UNKNOWN = "UNKNOWN";

  private String message;
  private String reason;
  private String failureCode;

  public SampleDataMessageModelFailure(String message, String reason, String failureCode) {
    this.message = message;
    this.reason = reason;
    this.failureCode = failureCode;
  }

  /**
   * A failure from an exception: its message, its stack trace as the reason, and an unknown code.
   */
  public SampleDataMessageModelFailure(Exception exception) {
    this(exception.getMessage(), stackTrace(exception), UNKNOWN);
  }

  private static String stackTrace(Exception exception) {
    StringWriter writer = new StringWriter();
    exception.printStackTrace(new PrintWriter(writer));
    return writer.toString();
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
