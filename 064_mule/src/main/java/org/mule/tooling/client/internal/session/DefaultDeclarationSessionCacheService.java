/*
 * Serves a declaration session's cache both by direct calls and through Command.invokeMethod,
 * which picks the operation by name and decodes its string argument. Invalidation finds the named
 * global element through the component locator, asks the id generator for the parent ids of what
 * depends on it, and removes from the storage each key that areRelated reports as related to such
 * a parent. Only keys are removed; entries are never read or added here.
 */
package org.mule.tooling.client.internal.session;

import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.cache.CacheStorageSerializer;
import org.mule.tooling.client.api.declaration.session.DeclarationSessionCacheService;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.Command;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.serialization.Serializer;

import static org.mule.tooling.client.internal.metadata.DefaultToolingCacheIdGenerator.areRelated;

/**
 * The cache of a declaration session as its user sees it: how entries are serialized, and dropping every entry that
 * depends on a global element (its global metadata, and values resolved with it or with its connection). Without cache
 * storage there is nothing to drop.
 */
public class DefaultDeclarationSessionCacheService implements DeclarationSessionCacheService, Command {

  private final CacheStorageSerializer cacheStorageSerializer;
  private final Serializer serializer;
  private final ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;
  /**
   * The value type is left open because only keys are touched here; a null map turns invalidation
   * into a no-op.
   */
  private final Map<String, ?> cacheStorage;
  private final ComponentLocator<ElementDeclaration> componentLocator;

  public DefaultDeclarationSessionCacheService(CacheStorageSerializer cacheStorageSerializer, Serializer serializer,
                                               ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator,
                                               Map<String, ?> cacheStorage,
                                               ComponentLocator<ElementDeclaration> componentLocator) {
    this.cacheStorageSerializer = cacheStorageSerializer;
    this.serializer = serializer;
    this.cacheIdGenerator = cacheIdGenerator;
    this.cacheStorage = cacheStorage;
    this.componentLocator = componentLocator;
  }

  @Override
  public CacheStorageSerializer getSerializer() {
    return cacheStorageSerializer;
  }

  @Override
  public void invalidateDependencies(String globalElementName) {
    // Checked before the lookup, so with no storage even an unknown name returns quietly instead
    // of throwing.
    if (cacheStorage == null) {
      return;
    }
    ElementDeclaration globalElement = componentLocator.get(Location.builder().globalName(globalElementName).build())
        .orElseThrow(() -> new ToolingException("Could not find global element with name: " + globalElementName));
    // Each id is optional, and an absent one removes nothing.
    removeRelated(cacheIdGenerator.getIdForGlobalMetadata(globalElement));
    removeRelated(cacheIdGenerator.getIdForResolvedValuesDependency(globalElement));
    // For a configuration, values resolved with its connection are dropped too, under the
    // connection's own id.
    if (globalElement instanceof ConfigurationElementDeclaration) {
      ((ConfigurationElementDeclaration) globalElement).getConnection()
          .ifPresent(connection -> removeRelated(cacheIdGenerator.getIdForResolvedValuesDependency(connection)));
    }
  }

  private void removeRelated(Optional<String> parentId) {
    // Removing through keySet removes the entries from the backing map, as the Map contract
    // defines.
    parentId.ifPresent(parent -> cacheStorage.keySet().removeIf(key -> areRelated(parent, key)));
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "getSerializer":
        return getSerializer();
      case "invalidateDependencies": {
        // String.class is passed as the one expected argument type before arguments[0] is read and
        // decoded into the element name.
        validateInput(arguments, classes, String.class);
        invalidateDependencies(serializer.deserialize(arguments[0]));
        return null;
      }
      // Any other method name ends in the exception that Command.methodNotFound builds.
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }
}
