// Stand-in for outside code: org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest, with the members its callers use.
package org.mule.tooling.client.api.connectivity;

import java.io.Serializable;

/** Asks to test the connection of one component (a configuration) of an artifact, within a timeout. */
public class ConnectivityTestingRequest implements Serializable {

  private String componentId;
  private long requestTimeout;

  public String getComponentId() {
    return componentId;
  }

  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  public long getRequestTimeout() {
    return requestTimeout;
  }

  public void setRequestTimeout(long requestTimeout) {
    this.requestTimeout = requestTimeout;
  }
}
