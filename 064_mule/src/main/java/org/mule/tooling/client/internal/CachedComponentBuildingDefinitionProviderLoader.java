/*
 * Caches, per extension name and version, the component building definitions that belong to each
 * extension, in one Guava cache shared by every call and every provider passed in. The loader
 * returns a function. Applying that function to a provider walks the given extension models. On a
 * cache miss it asks the provider for all its definitions, groups them by component namespace, and
 * keeps the group whose namespace equals the extension's XML DSL prefix. Cache size and idle
 * expiry come from system properties read once while the cache field is initialised, and dispose
 * empties the cache.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinition;
import org.mule.runtime.dsl.api.component.ComponentBuildingDefinitionProvider;
import org.mule.tooling.client.api.Disposable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches component building definitions per extension model name and version.
 */
public class CachedComponentBuildingDefinitionProviderLoader implements ComponentBuildingDefinitionLoader, Disposable {

  /**
   * System property that bounds how many extension entries are cached; it defaults to 100.
   */
  private static final String TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_MAXIMUM_SIZE =
      "tooling.client.CachedComponentBuildingDefinitionProviderLoader.maximumSize";
  /**
   * System property giving how many seconds an entry may go unread before it is evicted; it
   * defaults to 300.
   */
  private static final String TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_EXPIRE_AFTER_ACCESS =
      "tooling.client.CachedComponentBuildingDefinitionProviderLoader.expireAfterAccess";
  private static final Logger LOGGER = LoggerFactory.getLogger(CachedComponentBuildingDefinitionProviderLoader.class);

  /**
   * Built in the field initialiser, so both property checks run before the constructor body and a
   * bad value makes construction itself fail. With the defaults, at most 100 extension keys are
   * kept and a key unread for 300 seconds is dropped.
   */
  private Cache<ExtensionModelKey, List<ComponentBuildingDefinition>> cache = CacheBuilder.newBuilder()
      .maximumSize(this.cacheMaximumSize())
      .expireAfterAccess(this.cacheExpireAfterAccess(), TimeUnit.SECONDS)
      .build();

  /**
   * Parses the property with Integer.valueOf, so a non-numeric value fails with
   * NumberFormatException, and zero or a negative value fails the precondition. For example "0" is
   * rejected, while "1" keeps a single entry.
   */
  private Integer cacheMaximumSize() {
    Integer cacheSize = Integer.valueOf(System.getProperty(TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_MAXIMUM_SIZE,
                                                           "100"));
    Preconditions.checkArgument(cacheSize > 0,
                                String.format("Wrong value %d provided in system property %s, the cache cannot be less that zero",
                                              cacheSize,
                                              TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_MAXIMUM_SIZE));
    return cacheSize;
  }

  /**
   * Follows the same parsing and positivity rule as the size, but yields a long number of seconds;
   * "300" means an entry unread for five minutes expires.
   */
  private long cacheExpireAfterAccess() {
    Long cacheSize =
        Long.valueOf(System.getProperty(TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_EXPIRE_AFTER_ACCESS, "300"));
    Preconditions.checkArgument(cacheSize > 0,
                                String.format("Wrong value %d provided in system property %s, the cache cannot be less that zero",
                                              cacheSize,
                                              TOOLING_CLIENT_COMPONENT_BUILDING_DEFINITION_PROVIDER_CACHE_EXPIRE_AFTER_ACCESS));
    return cacheSize;
  }

  public CachedComponentBuildingDefinitionProviderLoader() {
    LOGGER.info("Initialising Component Building Definition Provider cache");
  }

  /**
   * Does no work itself, since loading happens each time the returned function is applied. The key
   * holds only name and version, so a hit returns the list cached earlier, even if another
   * provider produced it, and the current provider is then not consulted. The result is an
   * immutable list with each model's definitions in the set's iteration order.
   */
  @Override
  public Function<ComponentBuildingDefinitionProvider, List<ComponentBuildingDefinition>> loadComponentBuildingDefinitions(Set<ExtensionModel> extensionModels) {
    return componentBuildingDefinitionProvider -> {

      try {
        ImmutableList.Builder<ComponentBuildingDefinition> listBuilder = ImmutableList.builder();
        //Split the componentBuildingDefinitionProvider per xml namespace
        // It's needed when a named ExtensionModel has a different XmlDsl prefix
        Map<String, List<ComponentBuildingDefinition>> splitProviders = new HashMap<>();

        // splitProviders lives only for one application of the function. The provider's
        // definitions are fetched on the first miss, and a later miss in the same call reuses the
        // group if its prefix has already been grouped.
        for (ExtensionModel extensionModel : extensionModels) {
          listBuilder.addAll((cache.get(new ExtensionModelKey(extensionModel.getName(), extensionModel.getVersion()),
                                        () -> {
                                          if (splitProviders.containsKey(extensionModel.getXmlDslModel().getPrefix())) {
                                            return splitProviders.get(extensionModel.getXmlDslModel().getPrefix());
                                          }
                                          List<ComponentBuildingDefinition> componentBuildingDefinitions =
                                              componentBuildingDefinitionProvider.getComponentBuildingDefinitions();
                                          // Groups every definition under its component
                                          // identifier's namespace, creating the list on first
                                          // sight; definitions in namespaces http, http and file
                                          // give two groups, of sizes two and one.
                                          componentBuildingDefinitions.forEach(definition -> {
                                            String definitionNamespace = definition.getComponentIdentifier().getNamespace();
                                            List<ComponentBuildingDefinition> definitions =
                                                splitProviders.get(definitionNamespace);
                                            if (definitions == null) {
                                              definitions = new ArrayList<>();
                                              splitProviders.put(definitionNamespace, definitions);
                                            }
                                            definitions.add(definition);
                                          });
                                          List<ComponentBuildingDefinition> extensionModelDefinitions =
                                              splitProviders.get(extensionModel.getXmlDslModel().getPrefix());
                                          // An empty list is returned instead of null because
                                          // Guava's cache rejects a loader that yields null.
                                          return extensionModelDefinitions != null ? extensionModelDefinitions
                                              : Collections.emptyList();
                                        })));
        }
        return listBuilder.build();
      } catch (ExecutionException e) {
        // Guava wraps a checked loader failure in ExecutionException; a runtime cause is rethrown
        // as it is, and any other cause is wrapped in a RuntimeException.
        if (e.getCause() instanceof RuntimeException) {
          throw (RuntimeException) e.getCause();
        } else {
          throw new RuntimeException(e.getCause());
        }
      } catch (UncheckedExecutionException e) {
        // Rethrows the cause directly when it is a RuntimeException or Error. Otherwise propagate
        // rethrows the UncheckedExecutionException itself, which is already unchecked.
        Throwables.propagateIfPossible(e.getCause());
        throw Throwables.propagate(e);
      }
    };
  }

  /**
   * Cache key that matches extension models by name and version only; both must be non-null
   * because equals and hashCode dereference them.
   */
  public static class ExtensionModelKey {

    public ExtensionModelKey(String name, String version) {
      this.name = name;
      this.version = version;
    }

    private String name;
    private String version;

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      ExtensionModelKey that = (ExtensionModelKey) o;

      if (!name.equals(that.name)) {
        return false;
      }
      return version.equals(that.version);

    }

    @Override
    public int hashCode() {
      int result = name.hashCode();
      // Combines the two hashes with the usual 31 multiplier, so keys equal by name and version
      // always hash alike.
      result = 31 * result + version.hashCode();
      return result;
    }
  }

  @Override
  public void dispose() {
    LOGGER.info("Disposing Component Building Definition Provider cache");
    // Drops every cached entry; the loader stays usable and later calls reload.
    cache.invalidateAll();
  }
}
