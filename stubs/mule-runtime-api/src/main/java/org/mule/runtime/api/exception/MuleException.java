// Stand-in for outside code: the runtime's API (only the members the parts call).
package org.mule.runtime.api.exception;

public abstract class MuleException extends Exception {

  public MuleException() {
    super();
  }

  public MuleException(String message) {
    super(message);
  }

  public MuleException(String message, Throwable cause) {
    super(message, cause);
  }

  public MuleException(Throwable cause) {
    super(cause);
  }
}
