package org.mule.tooling.client.internal.cache;

import java.net.URL;
import java.util.Map;

/**
 * Creates the map a tooling artifact keeps a cache in, backed by storage that the client's host provides.
 */
public interface CacheStorageMapWrapperFactory {

  Map<String, Object> create(String toolingApplicationId, URL applicationCacheFolder,
                             Map<String, String> cacheTypeToPersistenceTypeMap);
}
