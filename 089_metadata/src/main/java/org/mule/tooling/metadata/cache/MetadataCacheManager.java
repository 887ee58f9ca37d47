package org.mule.tooling.metadata.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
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

  /** The metadata set by hand on the project's message processors. */
  public static IMessageProcessorCustomMetadataCache getMessageProcessorCustomMetadataCacheFor(IMuleProject muleProject) {
    return customMetadataCaches.computeIfAbsent(muleProject, project -> new MessageProcessorCustomMetadataCache());
  }

  /** Caches the input and output metadata of a connector's operation for one type (either may be null). */
  public static void add(IMuleProject muleProject, String connectorName, String operationName, String type, MetaData inputMetaData,
                         MetaData outputMetaData) {
    getCacheFor(muleProject).add(connectorName, operationName, type, inputMetaData, outputMetaData);
  }

  /** Caches the metadata keys (types) that the element offers. */
  public static void setMetadataKeys(IMuleProject muleProject, String elementName, List<MetaDataKey> metadataKeys) {
    getTypesCacheFor(muleProject).setMetadataKeys(elementName, metadataKeys);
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
