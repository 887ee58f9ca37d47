package com.garletia.runtime.introspector.exception;

/**
 * Introspecting an application failed: its content could not be read.
 */
public class IntrospectionException extends Exception {

  public IntrospectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
