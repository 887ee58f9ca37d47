package org.mule.extension.salesforce.internal.error.exception.service;

/**
 * The request data was refused by Salesforce as invalid (a malformed query, an unknown field, a bad locator).
 */
public class InvalidRequestDataException extends SalesforceException {

  private static final long serialVersionUID = 1L;

  public InvalidRequestDataException(String message, Throwable cause) {
    super(message, cause);
  }
}
