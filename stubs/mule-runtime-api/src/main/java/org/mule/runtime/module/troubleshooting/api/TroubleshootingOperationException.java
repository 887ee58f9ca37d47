// Stand-in for outside code: a troubleshooting operation failed or does not exist.
package org.mule.runtime.module.troubleshooting.api;

public class TroubleshootingOperationException extends Exception {

  public TroubleshootingOperationException(String message) {
    super(message);
  }

  public TroubleshootingOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
