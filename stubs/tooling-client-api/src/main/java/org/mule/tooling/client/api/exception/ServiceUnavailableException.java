// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.exception;

public class ServiceUnavailableException extends ToolingException {

  public ServiceUnavailableException(String message) {
    super(message);
  }

  public ServiceUnavailableException(String message, Throwable cause) {
    super(message, cause);
  }
}
