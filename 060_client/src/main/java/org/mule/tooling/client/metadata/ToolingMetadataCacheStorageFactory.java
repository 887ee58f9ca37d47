package org.mule.tooling.client.metadata;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.ehcache.Cache;
import org.ehcache.PersistentCacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.impl.serialization.PlainJavaSerializer;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorage;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorageFactory;
import org.mule.tooling.client.ui.preferences.ToolingClientPreferencesPage;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;

/**
 * Makes the metadata cache storage of each tooling artifact: an ehcache cache that keeps entries on the heap (up to
 * the preference's number), off the heap and on disk (up to the preferences' sizes in MB), under the studio's cache
 * folder, so that resolved metadata outlives a restart. Every factory of a folder shares one cache manager (a folder
 * is locked by the manager that opened it); {@link #closeAll()} writes them to disk when the plug-in stops.
 */
public class ToolingMetadataCacheStorageFactory implements MetadataCacheStorageFactory {

  private static final String METADATA_CACHE_FOLDER = "metadata";

  private final File folder;
  private final long maxEntriesInMemory;
  private final long offHeapSizeInMB;
  private final long diskSizeInMB;
  private static final Map<File, PersistentCacheManager> MANAGERS = new HashMap<>();

  public ToolingMetadataCacheStorageFactory() {
    this(ToolingCachePathUtils.getCachePath().append(METADATA_CACHE_FOLDER).toFile(), Activator.getInstance().getPreferenceStore());
  }

  ToolingMetadataCacheStorageFactory(File folder, IPreferenceStore preferences) {
    this.folder = folder;
    this.maxEntriesInMemory = preferences.getLong(ToolingClientPreferencesPage.MAX_ENTRIES_IN_MEMORY_IN_UNITS);
    this.offHeapSizeInMB = preferences.getLong(ToolingClientPreferencesPage.OFF_HEAP_MB);
    this.diskSizeInMB = preferences.getLong(ToolingClientPreferencesPage.DISK_MB);
  }

  @Override
  public MetadataCacheStorage createStorage(String toolingArtifactId) {
    synchronized (MANAGERS) {
      return new PersistentMetadataCacheStorage(cacheOf(toolingArtifactId));
    }
  }

  private Cache<String, Object> cacheOf(String toolingArtifactId) {
    PersistentCacheManager cacheManager = MANAGERS.computeIfAbsent(folder, f -> CacheManagerBuilder.newCacheManagerBuilder()
        .with(CacheManagerBuilder.persistence(f)).build(true));
    Cache<String, Object> cache = cacheManager.getCache(toolingArtifactId, String.class, Object.class);
    if (cache == null) {
      ResourcePoolsBuilder pools = ResourcePoolsBuilder.newResourcePoolsBuilder()
          .heap(maxEntriesInMemory, EntryUnit.ENTRIES)
          .offheap(offHeapSizeInMB, MemoryUnit.MB)
          .disk(diskSizeInMB, MemoryUnit.MB, true);
      // Entries are kept off the heap and on disk in serialized form, read back through the client API's class loader.
      cache = cacheManager.createCache(toolingArtifactId,
                                       CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Object.class, pools)
                                           .withValueSerializer(new PlainJavaSerializer<>(MetadataCacheStorage.class.getClassLoader())));
    }
    return cache;
  }

  /** Closes the caches of every folder, writing them to disk. */
  public static void closeAll() {
    synchronized (MANAGERS) {
      MANAGERS.values().forEach(PersistentCacheManager::close);
      MANAGERS.clear();
    }
  }
}
