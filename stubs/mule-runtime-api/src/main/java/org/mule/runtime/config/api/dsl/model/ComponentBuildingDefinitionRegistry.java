// Stand-in for outside code: org.mule.runtime.config.api.dsl.model.ComponentBuildingDefinitionRegistry, with the members its callers use.
package org.mule.runtime.config.api.dsl.model;

public class ComponentBuildingDefinitionRegistry {
}
