/*
 * Defines how definitions for a set of extension models are obtained: the caller gets back a
 * function to apply to a definition provider.
 */
package org.mule.tooling.client.internal;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinition;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinitionProvider;

/**
 * Loads the component building definitions for the given extension models.
 */
public interface ComponentBuildingDefinitionLoader {

  /**
   * Returns a function rather than a list, so no provider is read until it is applied.
   */
  Function<ComponentBuildingDefinitionProvider, List<ComponentBuildingDefinition>> loadComponentBuildingDefinitions(Set<ExtensionModel>  artifactPlugins);

}
