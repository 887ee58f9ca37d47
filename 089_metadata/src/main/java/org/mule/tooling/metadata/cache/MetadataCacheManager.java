package org.mule.tooling.metadata.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager;

/**
 * Each project's DataSense caches: read from the project's cache files on first use, or set whole (as a migration
 * does); the metadata cache resolves its type references against the project's types cache.
 */
public final class MetadataCacheManager {

  private static final Map<IMuleProject, IMetadataCache> metadataCaches = new ConcurrentHashMap<>();
  private static final Map<IMuleProject, IMetadataTypesCache> typesCaches = new ConcurrentHashMap<>();
  private static final Map<IMuleProject, IMessageProcessorCustomMetadataCache> customMetadataCaches = new ConcurrentHashMap<>();

  private MetadataCacheManager() {}

  public static IMetadataCache getCacheFor(IMuleProject muleProject) {
    return metadataCaches.computeIfAbsent(muleProject, project -> link(MetadataCachePersistenceManager.loadMetadataCache(project), project));
  }

  public static IMetadataTypesCache getTypesCacheFor(IMuleProject muleProject) {
    return typesCaches.computeIfAbsent(muleProject, MetadataCachePersistenceManager::loadTypesCache);
  }

  /** A null cache leaves the project's current one in place. */
  public static void setMetadataCachesFor(IMuleProject muleProject, IMetadataCache metadataCache, IMetadataTypesCache typesCache,
                                          IMessageProcessorCustomMetadataCache customMetadataCache) {
    if (typesCache != null) {
      typesCaches.put(muleProject, typesCache);
    }
    if (metadataCache != null) {
      metadataCaches.put(muleProject, link(metadataCache, muleProject));
    }
    if (customMetadataCache != null) {
      customMetadataCaches.put(muleProject, customMetadataCache);
    }
  }

  private static IMetadataCache link(IMetadataCache metadataCache, IMuleProject muleProject) {
    if (metadataCache instanceof MetadataCache) {
      ((MetadataCache) metadataCache).setTypesCache(getTypesCacheFor(muleProject));
    }
    return metadataCache;
  }
}
