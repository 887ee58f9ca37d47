// Stand-in for outside code: where a component stands in an application.
package org.mule.runtime.api.component.location;

import org.mule.runtime.api.component.TypedComponentIdentifier;

public interface ComponentLocation {

  String getLocation();

  String getRootContainerName();

  TypedComponentIdentifier getComponentIdentifier();
}
