/*
 * Unchecked exception with a message and a cause; PaginationExceptionHandler maps it, like
 * InvalidSessionException, to a CONNECTIVITY error.
 */
package org.mule.extension.salesforce.internal.error.exception.service;

public class UnableToSendRequestException extends RuntimeException {

  private static final long serialVersionUID = 3249751634989950954L;

  public UnableToSendRequestException(String message, Exception cause) {
    super(message, cause);
  }
}
