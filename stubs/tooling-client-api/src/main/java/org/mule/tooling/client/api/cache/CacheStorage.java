// Stand-in for outside code: org.mule.tooling.client.api.cache.CacheStorage, with the members its callers use.
package org.mule.tooling.client.api.cache;

import java.util.Optional;
import java.util.Set;

/** Key-value storage of a cache, kept by the client's host. */
public interface CacheStorage {

  Optional<Object> get(String key);

  Set<String> getAllKeys();

  Object put(String key, Object value);

  void remove(String... keys);
}
