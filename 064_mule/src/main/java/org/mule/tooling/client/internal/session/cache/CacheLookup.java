package org.mule.tooling.client.internal.session.cache;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One lookup in a session's cache storage: the stored entry unless a resolution is forced; a missing entry, a null one
 * or one that cannot be read is resolved again and the result kept when it is one to keep.
 */
final class CacheLookup {

  private static final Logger LOGGER = LoggerFactory.getLogger(CacheLookup.class);

  private CacheLookup() {}

  static <T> T lookup(Map<String, T> storage, String key, Callable<T> resolver, Function<Callable<T>, T> resolve,
                      Predicate<T> toKeep, boolean forceResolution) {
    if (forceResolution) {
      storage.remove(key);
    } else if (storage.containsKey(key)) {
      try {
        T stored = storage.get(key);
        if (stored != null) {
          return stored;
        }
      } catch (RuntimeException e) {
        LOGGER.warn("Error while reading the cache entry '{}', it will be resolved again", key, e);
      }
    }
    T resolved = resolve.apply(resolver);
    if (resolved != null && toKeep.test(resolved)) {
      storage.put(key, resolved);
    }
    return resolved;
  }
}
