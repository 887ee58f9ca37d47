// Stand-in for outside code: org.mule.tooling.client.api.metadata.MetadataKeysRequest, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import org.mule.tooling.client.api.component.location.Location;

import java.io.Serializable;

/** Names a component of a deployed application (its flow and its path in it) and how long resolving may take. */
public class MetadataKeysRequest implements Serializable {

  private String flowName;
  private String componentPath;
  private long requestTimeout = -1;
  private Location location;

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String getComponentPath() {
    return componentPath;
  }

  public void setComponentPath(String componentPath) {
    this.componentPath = componentPath;
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public long getRequestTimeout() {
    return requestTimeout;
  }

  public void setRequestTimeout(long requestTimeout) {
    this.requestTimeout = requestTimeout;
  }
}
