// Stand-in for outside code: org.mule.runtime.dsl.api.component.ComponentBuildingDefinition, with the members its callers use.
package org.mule.runtime.dsl.api.component;

import org.mule.runtime.api.component.ComponentIdentifier;

/** How the runtime builds the object of a configuration element. */
public interface ComponentBuildingDefinition {

  ComponentIdentifier getComponentIdentifier();
}
