/*
 * Unchecked exception signalling a corrupted installation. Each constructor passes straight to the
 * matching RuntimeException constructor, covering the message and cause combinations plus the
 * suppression and writable-stack-trace flags.
 */
package org.mule.tooling.core;

public class CorruptedInstallationException extends RuntimeException {

  private static final long serialVersionUID = -4668511887823510417L;

  public CorruptedInstallationException() {}

  public CorruptedInstallationException(String message) {
    super(message);
  }

  public CorruptedInstallationException(Throwable cause) {
    super(cause);
  }

  public CorruptedInstallationException(String message, Throwable cause) {
    super(message, cause);
  }

  public CorruptedInstallationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

}
