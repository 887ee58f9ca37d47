/*
 * Unchecked exception the controller and agent configurer use to wrap startup, stop and
 * configuration failures, optionally with a cause.
 */
package org.mule.tooling.runtime.controller;

public class MuleControllerException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MuleControllerException(String message) {
    super(message);
  }

  public MuleControllerException(Throwable cause) {
    super(cause);
  }

  public MuleControllerException(String message, Throwable cause) {
    super(message, cause);
  }

}
