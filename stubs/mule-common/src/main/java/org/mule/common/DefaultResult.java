// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultResult<T> implements Result<T> {

  private final T value;
  private final Status status;
  private final String message;
  private final FailureType failureType;
  private final String stacktrace;

  public DefaultResult(T value) {
    this(value, Status.SUCCESS, null, null, (String) null);
  }

  public DefaultResult(T value, Status status, String message, FailureType failureType, Throwable cause) {
    this(value, status, message, failureType, cause == null ? null : trace(cause));
  }

  public DefaultResult(T value, Status status, String message, FailureType failureType, String stacktrace) {
    this.value = value;
    this.status = status;
    this.message = message;
    this.failureType = status == Status.FAILURE && failureType == null ? FailureType.UNSPECIFIED : failureType;
    this.stacktrace = stacktrace;
  }

  private static String trace(Throwable cause) {
    StringWriter out = new StringWriter();
    cause.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  public Status getStatus() {
    return status;
  }

  public T get() {
    return value;
  }

  public String getMessage() {
    return message;
  }

  public FailureType getFailureType() {
    return failureType;
  }

  public String getStacktrace() {
    return stacktrace;
  }
}
