// Stand-in for outside code: org.mule.runtime.config.api.dsl.model.ComponentBuildingDefinitionRegistry, with the members its callers use.
package org.mule.runtime.config.api.dsl.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinition;

/** The building definitions known to an application model, by the element they build. */
public class ComponentBuildingDefinitionRegistry {

  private final Map<ComponentIdentifier, ComponentBuildingDefinition> definitions = new LinkedHashMap<>();

  public void register(ComponentBuildingDefinition definition) {
    definitions.put(definition.getComponentIdentifier(), definition);
  }

  public Optional<ComponentBuildingDefinition> getBuildingDefinition(ComponentIdentifier identifier) {
    return Optional.ofNullable(definitions.get(identifier));
  }
}
