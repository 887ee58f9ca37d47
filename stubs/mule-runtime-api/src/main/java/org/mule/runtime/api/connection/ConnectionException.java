// Stand-in for outside code: org.mule.runtime.api.connection.ConnectionException, with the members its callers use.
package org.mule.runtime.api.connection;

import org.mule.runtime.api.exception.MuleException;

public class ConnectionException extends MuleException {

  public ConnectionException(String message) {
    super(message);
  }

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConnectionException(Throwable cause) {
    super(cause);
  }

  public ConnectionException(Throwable cause, Object connection) {
    super(cause);
  }
}
