// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.exception;

public class NoSuchApplicationException extends ToolingException {

  public NoSuchApplicationException(String message) {
    super(message);
  }

  public NoSuchApplicationException(String message, Throwable cause) {
    super(message, cause);
  }
}
