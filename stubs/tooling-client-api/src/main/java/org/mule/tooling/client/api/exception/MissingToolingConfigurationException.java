// Stand-in for outside code: org.mule.tooling.client.api.exception.MissingToolingConfigurationException, with the members its callers use.
package org.mule.tooling.client.api.exception;

public class MissingToolingConfigurationException extends RuntimeException {

  public MissingToolingConfigurationException(String message) {
    super(message);
  }

  public MissingToolingConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
