/*
 * Unchecked exception carrying a message and the cause that triggered it.
 */
package org.mule.extension.salesforce.internal.error.exception.operation;

public class UnableToGetNextPageException extends RuntimeException {

  public UnableToGetNextPageException(String message, Throwable cause) {
    super(message, cause);
  }

}
