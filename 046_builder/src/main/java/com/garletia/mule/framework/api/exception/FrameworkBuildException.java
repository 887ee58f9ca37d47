package com.garletia.mule.framework.api.exception;

/**
 * A framework could not be built.
 */
public class FrameworkBuildException extends RuntimeException {

  public FrameworkBuildException(String message, Throwable cause) {
    super(message, cause);
  }
}
