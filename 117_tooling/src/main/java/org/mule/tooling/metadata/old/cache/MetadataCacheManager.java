/*
 * Hands out each project's metadata cache and types cache from one static map. Both are created
 * together on the project's first request by loading the project's two cache files. Both getters
 * share that single entry, so the files are read once per project while the map holds it.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.old.cache.persistence.MetadataCachePersistenceManager;

/**
 * Each project's caches in the older layout, read from its cache files on first use (a file the layout can't read
 * gives an empty cache).
 */
@XStreamAlias("org.mule.tooling.metadata.cache.MetadataCacheManager")
public final class MetadataCacheManager {

  private static final Map<IMuleProject, ProjectMetadataCaches> caches = new ConcurrentHashMap<IMuleProject, ProjectMetadataCaches>();

  private MetadataCacheManager() {}

  public static IMetadataCache getCacheFor(IMuleProject muleProject) {
    return getCaches(muleProject).getMetadataCache();
  }

  public static IMetadataTypesCache getTypesCacheFor(IMuleProject muleProject) {
    return getCaches(muleProject).getTypesCache();
  }

  private static ProjectMetadataCaches getCaches(IMuleProject muleProject) {
    // computeIfAbsent on the concurrent map runs the loader at most once for a missing project,
    // even when several threads ask at the same time.
    return caches.computeIfAbsent(muleProject, project -> {
      IMetadataCache metadataCache = MetadataCachePersistenceManager.loadMetadataCache(MetadataCachePersistenceManager.getMetadataCacheFile(project));
      IMetadataTypesCache typesCache = MetadataCachePersistenceManager.loadTypesCache(MetadataCachePersistenceManager.getTypeCacheFile(project));
      // A load that returns null falls back to a new empty cache, so neither getter hands out
      // null.
      return new ProjectMetadataCaches(metadataCache != null ? metadataCache : new MetadataCache(),
                                       typesCache != null ? typesCache : new MetadataTypesCache());
    });
  }
}
