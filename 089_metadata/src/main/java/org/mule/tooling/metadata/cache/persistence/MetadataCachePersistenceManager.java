package org.mule.tooling.metadata.cache.persistence;

import java.io.File;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheEntry;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.MetadataTypeCacheEntry;
import org.mule.tooling.metadata.cache.MetadataTypesCache;

/**
 * Keeps a project's DataSense caches in XML files under its {@code .studio/caches} folder, apart from the files of
 * the older cache layout.
 */
public final class MetadataCachePersistenceManager {

  public static final String METADATA_CACHES_DIRECTORY = ".studio/caches";
  public static final String METADATA_CACHE_FILENAME = "metadata_cache.xml";
  public static final String METADATA_TYPES_CACHE_FILENAME = "metadata_types_cache.xml";

  private MetadataCachePersistenceManager() {}

  /** Writes the project's caches, without the file watcher seeing the writes. */
  public static void saveAllCaches(IMuleProject muleProject) {
    MetadataCacheFileSystemWatcherManager.runWithoutFileSystemWatcher(() -> {
      getCacheDirectory(muleProject).mkdirs();
      CoreUtils.writeXStream(MetadataCacheManager.getCacheFor(muleProject), getMetadataCacheFile(muleProject));
      CoreUtils.writeXStream(MetadataCacheManager.getTypesCacheFor(muleProject), getTypeCacheFile(muleProject));
      return null;
    }, muleProject);
  }

  /**
   * Deletes the project's persisted DataSense cache; the types cache file too when the custom types go as well,
   * otherwise it is written again with what the types cache still holds (its custom types).
   */
  public static void wipeCaches(IMuleProject muleProject, boolean clearCustomMetadata) {
    MetadataCacheFileSystemWatcherManager.runWithoutFileSystemWatcher(() -> {
      getMetadataCacheFile(muleProject).delete();
      if (clearCustomMetadata) {
        getTypeCacheFile(muleProject).delete();
      } else {
        getCacheDirectory(muleProject).mkdirs();
        CoreUtils.writeXStream(MetadataCacheManager.getTypesCacheFor(muleProject), getTypeCacheFile(muleProject));
      }
      return null;
    }, muleProject);
  }

  /** An absent, empty or unreadable file gives an empty cache (a read error is logged). */
  public static IMetadataCache loadMetadataCache(IMuleProject muleProject) {
    MetadataCache cache = read(getMetadataCacheFile(muleProject), MetadataCache.class);
    if (cache == null) {
      return new MetadataCache();
    }
    cache.initLocks();
    return cache;
  }

  public static IMetadataTypesCache loadTypesCache(IMuleProject muleProject) {
    MetadataTypesCache cache = read(getTypeCacheFile(muleProject), MetadataTypesCache.class);
    if (cache == null) {
      return new MetadataTypesCache();
    }
    cache.initLocks();
    return cache;
  }

  private static <T> T read(File file, Class<T> type) {
    if (file.length() == 0) {
      return null;
    }
    try {
      return type.cast(CoreUtils.readXStream(file, MetadataCachePersistenceManager.class.getClassLoader(), type,
                                             MetadataCacheEntry.class, MetadataTypeCacheEntry.class));
    } catch (Exception e) {
      MuleCorePlugin.logError("Error reading the DataSense cache " + file, e);
      return null;
    }
  }

  public static File getCacheDirectory(IMuleProject muleProject) {
    return muleProject.getJavaProject().getProject().getLocation().append(METADATA_CACHES_DIRECTORY).toFile();
  }

  public static File getMetadataCacheFile(IMuleProject muleProject) {
    return new File(getCacheDirectory(muleProject), METADATA_CACHE_FILENAME);
  }

  public static File getTypeCacheFile(IMuleProject muleProject) {
    return new File(getCacheDirectory(muleProject), METADATA_TYPES_CACHE_FILENAME);
  }
}
