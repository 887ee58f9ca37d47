/*
 * Builds ServiceResponse values that never change once made; each one is an anonymous class that
 * returns the arguments it captured.
 */
package org.mule.tooling.client.api;

import org.apache.commons.lang3.exception.ExceptionUtils;

/** Makes {@link ServiceResponse}s. */
public final class ServiceResponseFactory {

  private ServiceResponseFactory() {}

  public static <T> ServiceResponse<T> success(T result) {
    // Empty strings, not null, so getMessage and getReason of a success are safe to read.
    return from(true, "", "", result);
  }

  public static <T> ServiceResponse<T> failure(String message, String reason) {
    // A failure's getResult is null.
    return from(false, message, reason, null);
  }

  /** A failure whose message is the exception's and whose reason is its stack trace. */
  public static <T> ServiceResponse<T> failure(Throwable e) {
    // The message may be null when the exception carries none; the reason is the full stack trace.
    return failure(e.getMessage(), ExceptionUtils.getStackTrace(e));
  }

  public static <T> ServiceResponse<T> from(boolean success, String message, String reason, T result) {
    return new ServiceResponse<T>() {

      @Override
      public boolean isSuccess() {
        return success;
      }

      @Override
      public T getResult() {
        return result;
      }

      @Override
      public String getMessage() {
        return message;
      }

      @Override
      public String getReason() {
        return reason;
      }
    };
  }
}
