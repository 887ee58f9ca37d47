package org.mule.tooling.core.m2;

/**
 * A dependency resolution that failed as a whole (not for a single dependency).
 */
public class DependencyResolutionException extends Exception {

  private static final long serialVersionUID = 1L;

  public DependencyResolutionException(String message) {
    super(message);
  }

  public DependencyResolutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
