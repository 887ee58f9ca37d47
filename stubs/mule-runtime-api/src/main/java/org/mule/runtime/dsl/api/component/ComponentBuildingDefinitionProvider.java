// Stand-in for outside code: org.mule.runtime.dsl.api.component.ComponentBuildingDefinitionProvider, with the members its callers use.
package org.mule.runtime.dsl.api.component;

import java.util.List;

/** Gives the building definitions of the elements of a module of the runtime or of an extension. */
public interface ComponentBuildingDefinitionProvider {

  List<ComponentBuildingDefinition> getComponentBuildingDefinitions();
}
