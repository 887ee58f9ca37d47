package org.mule.tooling.client.internal.session.filter.exception;

/**
 * Filtering the values of a multi-level key stopped at a part: the declaration gives no value for it.
 */
public class MissingLevelException extends RuntimeException {

  public MissingLevelException(String levelName) {
    super("No value was given for the part '" + levelName + "' of the key");
  }
}
