// Stand-in for outside code: org.mule.tooling.client.api.component.location.ComponentLocationService, with the members its callers use.
package org.mule.tooling.client.api.component.location;

/** Gives the locations of an artifact's components. */
public interface ComponentLocationService {

  ArtifactComponentLocations getComponentLocations();
}
