package org.mule.tooling.client.internal;

/**
 * Converts locations between the API's form and the runtime's, through their string form (the global element's name,
 * then the parts down to the component, joined by '/'). No location gives none.
 */
public final class LocationFactory {

  private LocationFactory() {}

  public static org.mule.runtime.api.component.location.Location fromLocationDTO(org.mule.tooling.client.api.component.location.Location location) {
    return location == null ? null
        : org.mule.runtime.api.component.location.Location.builderFromStringRepresentation(location.toString()).build();
  }

  public static org.mule.tooling.client.api.component.location.Location toLocationDTO(org.mule.runtime.api.component.location.Location location) {
    return location == null ? null
        : org.mule.tooling.client.api.component.location.Location.builderFromStringRepresentation(location.toString()).build();
  }
}
