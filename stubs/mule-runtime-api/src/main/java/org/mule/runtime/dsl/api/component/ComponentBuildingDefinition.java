// Stand-in for outside code: org.mule.runtime.dsl.api.component.ComponentBuildingDefinition, with the members its callers use.
package org.mule.runtime.dsl.api.component;

public interface ComponentBuildingDefinition {
}
