/*
 * Adapts an Ehcache Cache to the MetadataCacheStorage interface and traces each access through the
 * plugin's debug tracer. get turns a null lookup into an empty Optional. put returns the value it
 * replaces. getAllKeys collects the keys by walking the cache iterator. remove deletes keys one at
 * a time and, when debugging is on, logs for each key whether an entry existed.
 */
package org.mule.tooling.client.metadata;

import static java.lang.String.format;
import static java.util.Optional.empty;
import static org.mule.tooling.client.Activator.METADATA_STORAGE_CACHE_ID;
import static org.mule.tooling.client.Activator.METADATA_STORAGE_CACHE_TRACE_ID;
import static org.mule.tooling.client.Activator.debugTracer;
import static org.mule.tooling.client.Activator.getInstance;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.ehcache.Cache;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorage;

public class PersistentMetadataCacheStorage implements MetadataCacheStorage {

  private final Cache<String, Object> cache;

  public PersistentMetadataCacheStorage(Cache<String, Object> cache) {
    this.cache = cache;
  }

  @Override
  public Optional<Object> get(String key) {
    Object retrievedValue = cache.get(key);
    // A null lookup counts as a miss.
    if (retrievedValue != null) {
      return hit(key, retrievedValue);
    }
    return miss(key);
  }

  /**
   * hit and miss trace in the same way and differ only in whether the value is wrapped.
   */
  private <V> Optional<V> hit(String key, V value) {
    debugTracer().traceEntry(METADATA_STORAGE_CACHE_ID, key);
    debugTracer().traceDumpStack(METADATA_STORAGE_CACHE_TRACE_ID);
    return Optional.of(value);
  }

  private Optional<Object> miss(String key) {
    debugTracer().traceEntry(METADATA_STORAGE_CACHE_ID, key);
    debugTracer().traceDumpStack(METADATA_STORAGE_CACHE_TRACE_ID);
    return empty();
  }

  @Override
  public Set<String> getAllKeys() {
    // Keys are copied into a new set, so later changes to the cache do not alter the returned set.
    HashSet<String> keys = new HashSet<>();
    final Iterator<Cache.Entry<String, Object>> iterator = cache.iterator();
    while (iterator.hasNext()) {
      keys.add(iterator.next().getKey());
    }
    return keys;
  }

  @Override
  public Object put(String key, Object value) {
    debugTracer().traceEntry(METADATA_STORAGE_CACHE_ID, key);
    // The old value is read before the put so it can be returned; it is null when the key had no
    // entry.
    final Object oldValue = cache.get(key);
    cache.put(key, value);
    return oldValue;
  }

  @Override
  public void remove(String... keys) {
    debugTracer().traceEntry(METADATA_STORAGE_CACHE_ID, (Object[]) keys);
    for (String key : keys) {

      // containsKey is checked before removing only to choose which debug message to write.
      final boolean value = cache.containsKey(key);
      cache.remove(key);

      if (getInstance().isDebugging()) {
        if (value) {
          debugTracer().trace(METADATA_STORAGE_CACHE_ID, format("Key removed [%s]", key));
        } else {
          debugTracer().trace(METADATA_STORAGE_CACHE_ID, format("No entry found for key [%s]", key));
        }
      }
    }
  }
}
