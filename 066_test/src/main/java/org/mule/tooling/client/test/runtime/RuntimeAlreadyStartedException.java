/*
 * Unchecked exception that start throws when called on an instance already marked started.
 */
package org.mule.tooling.client.test.runtime;

public class RuntimeAlreadyStartedException extends RuntimeException {

  public RuntimeAlreadyStartedException(String message) {
    super(message);
  }

}
