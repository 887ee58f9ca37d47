// Stand-in for outside code: org.mule.tooling.client.api.component.location.ArtifactComponentLocations, with the members its callers use.
package org.mule.tooling.client.api.component.location;

import java.io.Serializable;
import java.util.List;

/** The locations of all the components of an artifact. */
public class ArtifactComponentLocations implements Serializable {

  private final List<ComponentLocation> componentLocations;

  public ArtifactComponentLocations(List<ComponentLocation> componentLocations) {
    this.componentLocations = componentLocations;
  }

  public List<ComponentLocation> getComponentLocations() {
    return componentLocations;
  }
}
