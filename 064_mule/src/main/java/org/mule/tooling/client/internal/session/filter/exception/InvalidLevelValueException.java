package org.mule.tooling.client.internal.session.filter.exception;

/**
 * Filtering the values of a multi-level key stopped at a part: reading the declared value of the part failed.
 */
public class InvalidLevelValueException extends RuntimeException {

  public InvalidLevelValueException(String extractionExpression, Exception cause) {
    super("Couldn't read the value of '" + extractionExpression + "'", cause);
  }
}
