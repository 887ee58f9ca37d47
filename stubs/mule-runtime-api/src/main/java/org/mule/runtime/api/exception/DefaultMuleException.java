// Stand-in for outside code: the runtime's API (only the members the parts call).
package org.mule.runtime.api.exception;

public class DefaultMuleException extends MuleException {

  public DefaultMuleException(String message) {
    super(message);
  }

  public DefaultMuleException(String message, Throwable cause) {
    super(message, cause);
  }

  public DefaultMuleException(Throwable cause) {
    super(cause);
  }
}
