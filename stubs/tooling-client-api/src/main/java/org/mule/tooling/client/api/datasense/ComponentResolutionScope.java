// Stand-in for outside code: org.mule.tooling.client.api.datasense.ComponentResolutionScope, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import org.mule.tooling.client.api.component.location.Location;

/** DataSense over the flow of a component, named by its location; with key enrichment, its metadata keys are resolved too. */
public class ComponentResolutionScope extends DataSenseResolutionScope {

  private final Location location;
  private final boolean keyEnrichment;

  public ComponentResolutionScope(Location location) {
    this(location, true);
  }

  public ComponentResolutionScope(Location location, boolean keyEnrichment) {
    this.location = location;
    this.keyEnrichment = keyEnrichment;
  }

  public Location getLocation() {
    return location;
  }

  public boolean keyEnrichment() {
    return keyEnrichment;
  }
}
