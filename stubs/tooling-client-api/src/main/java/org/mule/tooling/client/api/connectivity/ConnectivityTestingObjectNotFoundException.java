// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.connectivity;

import org.mule.tooling.client.api.exception.ToolingException;

public class ConnectivityTestingObjectNotFoundException extends ToolingException {

  public ConnectivityTestingObjectNotFoundException(String message) {
    super(message);
  }

  public ConnectivityTestingObjectNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
