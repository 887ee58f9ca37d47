// Stand-in for outside code: a component could not be initialised.
package org.mule.api.lifecycle;

public class InitialisationException extends Exception {

  public InitialisationException(String message, Throwable cause) {
    super(message, cause);
  }
}
