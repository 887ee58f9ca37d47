// Stand-in for outside code: org.mule.tooling.client.api.exception.TimeoutException, with the members its callers use.
package org.mule.tooling.client.api.exception;

/** A tooling operation did not finish in its time frame. */
public class TimeoutException extends ToolingException {

  public TimeoutException(String message, Throwable cause) {
    super(message, cause);
  }
}
