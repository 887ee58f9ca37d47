/*
 * Unchecked exception that PaginationExceptionHandler turns into a CONNECTIVITY error.
 */
package org.mule.extension.salesforce.internal.error.exception.service;

public class InvalidSessionException extends RuntimeException {

  public InvalidSessionException(String message, Exception cause) {
    super(message, cause);
  }
}
