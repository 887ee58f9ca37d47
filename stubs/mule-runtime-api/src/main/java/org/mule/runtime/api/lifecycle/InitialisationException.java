// Stand-in for outside code: org.mule.runtime.api.lifecycle.InitialisationException, with the members its callers use.
package org.mule.runtime.api.lifecycle;

import org.mule.runtime.api.exception.MuleException;

public class InitialisationException extends MuleException {

  public InitialisationException(Throwable cause, Initialisable component) {
    super(cause);
  }

  public InitialisationException(String message, Throwable cause) {
    super(message, cause);
  }
}
