/*
 * General unchecked exception that both handlers fall back on; it takes a message, a cause or
 * both, and the message-only form passes a null cause.
 */
package org.mule.extension.salesforce.internal.error.exception.service;

public class SalesforceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SalesforceException(String message, Throwable e) {
    super(message, e);
  }

  public SalesforceException(String message) {
    this(message, null);
  }

  public SalesforceException(Throwable e) {
    super(e);
  }

}
