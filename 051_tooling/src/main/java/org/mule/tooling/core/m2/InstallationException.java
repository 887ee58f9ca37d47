package org.mule.tooling.core.m2;

/**
 * Installing an artifact into the local Maven repository failed.
 */
public class InstallationException extends Exception {

  private static final long serialVersionUID = 1L;

  public InstallationException(String message) {
    super(message);
  }

  public InstallationException(String message, Throwable cause) {
    super(message, cause);
  }
}
