// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.component.location;

import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.ComponentIdentifier;

import java.util.List;
import java.util.Optional;

public interface ConfigurationComponentLocator {

  Optional<Component> find(Location location);

  List<Component> find(ComponentIdentifier componentIdentifier);
}
