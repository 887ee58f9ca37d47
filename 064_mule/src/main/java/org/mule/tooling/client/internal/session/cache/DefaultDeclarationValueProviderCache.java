/*
 * Answers value lookups for declared parameters through a shared key-value storage. Each request
 * is turned into a cache key by the id generator, with or without a target selector. The key is
 * then handed to CacheLookup together with the caller's resolver, the no-op cache's resolving step
 * and the success test.
 */
package org.mule.tooling.client.internal.session.cache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;

/**
 * Keeps the values resolved for declared parameters in the session's cache storage, under the keys the id generator
 * gives; only successful results are kept.
 */
public class DefaultDeclarationValueProviderCache implements DeclarationValueProviderCache {

  /**
   * Derives the storage key from the declaration, the parameter name and, for field values, the
   * target selector; it may give no key.
   */
  private final ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;
  /**
   * Storage passed in by the caller; this class only hands it to CacheLookup and never reads or
   * writes it directly.
   */
  private final Map<String, ValueResult> storage;

  public DefaultDeclarationValueProviderCache(ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator,
                                              Map<String, ValueResult> storage) {
    this.cacheIdGenerator = cacheIdGenerator;
    this.storage = storage;
  }

  @Override
  public ValueResult getValues(ElementDeclaration declaration, String parameterName, Callable<ValueResult> resolver,
                               boolean forceResolution) {
    return lookup(declaration, cacheIdGenerator.getIdForResolvedValues(declaration, parameterName), resolver, forceResolution);
  }

  @Override
  public ValueResult getValues(ElementDeclaration declaration, String parameterName, String targetSelector,
                               Callable<ValueResult> resolver, boolean forceResolution) {
    return lookup(declaration, cacheIdGenerator.getIdForResolvedValues(declaration, parameterName, targetSelector), resolver,
                  forceResolution);
  }

  private ValueResult lookup(ElementDeclaration declaration, Optional<String> key, Callable<ValueResult> resolver,
                             boolean forceResolution) {
    // An empty key stops the lookup with IllegalArgumentException before the resolver runs, naming
    // the element and its extension so the offending declaration can be found.
    String id = key.orElseThrow(() -> new IllegalArgumentException(String
        .format("Couldn't generate a cache key for element: '%s' of extension: '%s'", declaration.getName(),
                declaration.getDeclaringExtension())));
    // NoOpDeclarationCache::resolveValues is the step that runs the resolver and turns its
    // exception into a failed ValueResult; ValueResult::isSuccess is given as the test for
    // results, and forceResolution is passed through unchanged.
    return CacheLookup.lookup(storage, id, resolver, NoOpDeclarationCache::resolveValues, ValueResult::isSuccess,
                              forceResolution);
  }
}
