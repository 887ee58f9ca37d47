/*
 * Unchecked exception for components that are not scheduler message sources.
 */
package com.garletia.agent.services.scheduling.exception;

public class UnsupportedSchedulerException extends RuntimeException {

  public UnsupportedSchedulerException(String message) {
    super(message);
  }
}
