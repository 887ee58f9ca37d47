// Stand-in for outside code: org.mule.runtime.config.internal.util.ComponentBuildingDefinitionUtils, with the members its callers use.
package org.mule.runtime.config.internal.util;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.runtime.config.api.dsl.model.ComponentBuildingDefinitionRegistry;
import org.mule.runtime.core.api.registry.ServiceRegistry;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinition;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinitionProvider;

/** Fills a registry with the building definitions of the providers a class loader declares. */
public final class ComponentBuildingDefinitionUtils {

  private ComponentBuildingDefinitionUtils() {}

  /**
   * Registers the definitions each provider found through the service registry gives, as the function reads them from
   * it; the optional extra provider's are registered too.
   */
  public static void registerComponentBuildingDefinitions(ServiceRegistry serviceRegistry, ClassLoader classLoader,
                                                          ComponentBuildingDefinitionRegistry registry,
                                                          Optional<ComponentBuildingDefinitionProvider> extraProvider,
                                                          Function<ComponentBuildingDefinitionProvider, List<ComponentBuildingDefinition>> definitions) {
    serviceRegistry.lookupProviders(ComponentBuildingDefinitionProvider.class, classLoader)
        .forEach(provider -> definitions.apply(provider).forEach(registry::register));
    extraProvider.ifPresent(provider -> definitions.apply(provider).forEach(registry::register));
  }
}
