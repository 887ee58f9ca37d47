package org.mule.tooling.client.internal.session.filter.exception;

/**
 * Filtering the values of a multi-level key stopped at a part: the value the declaration gives for it is not one of the part's values.
 */
public class UnknownLevelValueException extends RuntimeException {

  public UnknownLevelValueException(String levelName, String value) {
    super("The value '" + value + "' given for the part '" + levelName + "' of the key is not one of its values");
  }
}
