// Stand-in for outside code: org.mule.datasense.api.DataSenseResolutionScope, with the members its callers use.
package org.mule.datasense.api;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;

/**
 * The part of an application DataSense resolves: the whole application (no location), the components that use a
 * configuration (the configuration's location), or the flow of a component (the component's location).
 */
public class DataSenseResolutionScope {

  private final Location location;
  private final boolean config;

  private DataSenseResolutionScope(Location location, boolean config) {
    this.location = location;
    this.config = config;
  }

  public static DataSenseResolutionScope application() {
    return new DataSenseResolutionScope(null, false);
  }

  public static DataSenseResolutionScope config(Location configLocation) {
    return new DataSenseResolutionScope(configLocation, true);
  }

  public static DataSenseResolutionScope component(Location componentLocation) {
    return new DataSenseResolutionScope(componentLocation, false);
  }

  public Optional<Location> getLocation() {
    return Optional.ofNullable(location);
  }

  public boolean isConfig() {
    return config;
  }
}
