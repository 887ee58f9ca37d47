// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.exception;

public class ToolingException extends RuntimeException {

  public ToolingException(String message) {
    super(message);
  }

  public ToolingException(String message, Throwable cause) {
    super(message, cause);
  }

  public ToolingException(Throwable cause) {
    super(cause);
  }
}
