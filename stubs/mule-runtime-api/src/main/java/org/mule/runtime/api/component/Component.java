// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.component;

import org.mule.runtime.api.component.location.Location;

public interface Component {

  ComponentIdentifier getIdentifier();

  Location getRootContainerLocation();
}
