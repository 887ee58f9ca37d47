// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.exception;

public class DeploymentException extends ToolingException {

  public DeploymentException(String message) {
    super(message);
  }

  public DeploymentException(String message, Throwable cause) {
    super(message, cause);
  }
}
