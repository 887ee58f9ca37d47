// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.connectivity;

import org.mule.tooling.client.api.exception.ToolingException;

public class UnsupportedConnectivityTestingObjectException extends ToolingException {

  public UnsupportedConnectivityTestingObjectException(String message) {
    super(message);
  }

  public UnsupportedConnectivityTestingObjectException(String message, Throwable cause) {
    super(message, cause);
  }
}
