package org.mule.tooling.client.internal.metadata;

import java.net.URL;
import java.util.Map;

/**
 * Creates the map a tooling artifact keeps its metadata cache in, backed by storage that the client's host provides.
 */
public interface MetadataCacheStorageMapWrapperFactory {

  Map<String, Object> create(String toolingApplicationId, URL applicationCacheFolder,
                             Map<String, String> cacheTypeToPersistenceTypeMap);
}
