// Stand-in for outside code: org.mule.runtime.metadata.api.locator.ComponentLocator, with the members its callers use.
package org.mule.runtime.metadata.api.locator;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;

/** Finds the component (of type {@code C}) at a location of the configuration. */
@FunctionalInterface
public interface ComponentLocator<C> {

  Optional<C> get(Location location);
}
