/*
 * Converts a Mule project's old-format metadata and type caches into the new cache classes, saves
 * them and deletes the old files. apply creates the Mule project model and calls doApply, which
 * finds both old files, migrates them and then deletes them. Each old cache is loaded, then copied
 * connector by connector and element by element into new objects, which are registered with the
 * cache manager before saving. apply returns OK_STATUS whenever doApply returns normally; if
 * anything throws, the exception leaves apply instead.
 */
package org.mule.tooling.update.migration.metadata;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.DefaultMetadataCacheEntry;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.MetadataTypesCache;
import org.mule.tooling.metadata.cache.persistence.MetadataCacheFileSystemWatcherManager;
import org.mule.tooling.metadata.old.cache.MetadataCacheEntry;
import org.mule.tooling.metadata.old.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.update.migration.MigrationStep;

public class UpdateMetadataCachesStep implements MigrationStep {

  private IProject project;

  public UpdateMetadataCachesStep(IProject project) {
    this.project = project;
  }

  /** None: the step has no page of its own (no link is shown). */
  @Override
  public String getDocumentationLink() {
    return null;
  }

  @Override
  public IProject getProject() {
    return project;
  }

  @Override
  public String getShortDescription() {
    return MessageFormat.format(Messages.UpdateMetadataCaches_short_description, project.getName());
  }

  @Override
  public String getLongDescription() {
    return Messages.UpdateMetadataCaches_long_description;
  }

  @Override
  public IStatus apply(IProgressMonitor monitor) {
    doApply(MuleRuntime.create(project), monitor);
    return Status.OK_STATUS;
  }

  private void doApply(IMuleProject muleProject, IProgressMonitor monitor) {
    final File metadataCacheFile = MetadataCachePersistenceManager.getMetadataCacheFile(muleProject);
    final File typeCacheFile = MetadataCachePersistenceManager.getTypeCacheFile(muleProject);

    // Migration must come first: deleting the files beforehand would leave nothing to load, and
    // the old caches would be lost.
    migrateOldCaches(muleProject, metadataCacheFile, typeCacheFile);
    deleteOldCacheFiles(muleProject, metadataCacheFile, typeCacheFile);
  }

  private void migrateOldCaches(IMuleProject muleProject, File metadataCacheFile, File typeCacheFile) {
    IMetadataCache newMetadataCache = migrateMetadataCache(metadataCacheFile);
    IMetadataTypesCache newTypesCache = migrateTypesCache(typeCacheFile);
    // If an old file produced no cache, null is passed through for that slot instead of an empty
    // cache.
    MetadataCacheManager.setMetadataCachesFor(muleProject, newMetadataCache, newTypesCache, null);
    // Writes the newly registered caches using the new persistence manager, not the old one
    // imported at the top of the file.
    org.mule.tooling.metadata.cache.persistence.MetadataCachePersistenceManager.saveAllCaches(muleProject);
  }

  private IMetadataTypesCache migrateTypesCache(File typeCacheFile) {
    org.mule.tooling.metadata.old.cache.IMetadataTypesCache originalTypesCache = MetadataCachePersistenceManager.loadTypesCache(typeCacheFile);
    // Stays null when the old loader returns no cache, for example when there is no type cache
    // file to read.
    IMetadataTypesCache newTypesCache = null;
    if (originalTypesCache != null) {
      newTypesCache = buildNewTypesCache(originalTypesCache);
    }
    return newTypesCache;
  }

  private IMetadataCache migrateMetadataCache(File metadataCacheFile) {
    org.mule.tooling.metadata.old.cache.IMetadataCache originalMetadataCache = MetadataCachePersistenceManager.loadMetadataCache(metadataCacheFile);

    IMetadataCache newMetadataCache = null;
    if (originalMetadataCache != null) {
      newMetadataCache = buildNewMetadataCache(originalMetadataCache);
    }
    return newMetadataCache;
  }

  private void deleteOldCacheFiles(IMuleProject muleProject, final File metadataCacheFile, final File typeCacheFile) {
    // Deletion runs with the cache file-system watcher turned off for this project, so removing
    // the old files is not handled as a cache change.
    MetadataCacheFileSystemWatcherManager.runWithoutFileSystemWatcher(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // deleteQuietly throws nothing, so a file that is missing or cannot be removed is simply
        // left in place.
        FileUtils.deleteQuietly(typeCacheFile);
        FileUtils.deleteQuietly(metadataCacheFile);
        return null;
      }
    }, muleProject);
  }

  /**
   * Produces one new entry per connector name in the old cache; a connector listed twice would be
   * converted twice and added under the same name.
   */
  private IMetadataCache buildNewMetadataCache(org.mule.tooling.metadata.old.cache.IMetadataCache originalMetadataCache) {
    final MetadataCache converted = new MetadataCache();
    for (String connectorName : originalMetadataCache.getConnectorsName()) {
      Map<String, Map<String, MetadataCacheEntry>> connectorCache = originalMetadataCache.getConnectorCache(connectorName);
      org.mule.tooling.metadata.cache.MetadataCacheEntry convertedEntry = buildNewCacheEntry(connectorName, connectorCache);
      converted.addEntry(connectorName, convertedEntry);
    }
    return converted;
  }

  /**
   * The parameter's MetadataCacheEntry is the old imported type; the new type is written out in
   * full to avoid the name clash. Each operation key is copied to the new entry with its converted
   * type map.
   */
  private org.mule.tooling.metadata.cache.MetadataCacheEntry buildNewCacheEntry(String connectorName, Map<String, Map<String, MetadataCacheEntry>> connectorCache) {
    Set<Entry<String, Map<String, MetadataCacheEntry>>> connectorCacheEntries = connectorCache.entrySet();
    org.mule.tooling.metadata.cache.MetadataCacheEntry convertedEntry = new org.mule.tooling.metadata.cache.MetadataCacheEntry();
    convertedEntry.setConnectorName(connectorName);

    for (Entry<String, Map<String, MetadataCacheEntry>> connectorCacheEntry : connectorCacheEntries) {
      String operationName = connectorCacheEntry.getKey();
      Map<String, MetadataCacheEntry> typesToIOMetadata = connectorCacheEntry.getValue();

      convertedEntry.put(operationName, convert(typesToIOMetadata));
    }

    return convertedEntry;
  }

  /**
   * Copies each type's input and output metadata into a new DefaultMetadataCacheEntry under the
   * same key, so {"Account" -> old(in, out)} becomes {"Account" -> Default(in, out)}. The HashMap
   * is sized to the input map.
   */
  private Map<String, IMetadataCacheIO> convert(Map<String, MetadataCacheEntry> typesToIOMetadata) {
    Map<String, IMetadataCacheIO> converted = new HashMap<String, IMetadataCacheIO>(typesToIOMetadata.size());
    Set<Entry<String, MetadataCacheEntry>> entrySet = typesToIOMetadata.entrySet();
    for (Entry<String, MetadataCacheEntry> entry : entrySet) {
      String typeName = entry.getKey();
      MetadataCacheEntry ioMetadata = entry.getValue();
      DefaultMetadataCacheEntry convertedIoMetadata = new DefaultMetadataCacheEntry(ioMetadata.getInputMetadata(),
          ioMetadata.getOutputMetadata());
      converted.put(typeName, convertedIoMetadata);
    }
    return converted;
  }

  /**
   * For each element, copies its key list first and then looks up and stores each key's structure,
   * so both caches end up holding the same keys per element.
   */
  private IMetadataTypesCache buildNewTypesCache(org.mule.tooling.metadata.old.cache.IMetadataTypesCache originalTypesCache) {
    MetadataTypesCache cache = new MetadataTypesCache();
    Set<String> elementNames = originalTypesCache.getElementNames();
    for (String elementName : elementNames) {
      List<MetaDataKey> metadataKeys = originalTypesCache.getMetadataKeys(elementName);
      cache.setMetadataKeys(elementName, metadataKeys);
      for (MetaDataKey metaDataKey : metadataKeys) {
        MetaDataModel metadataKeyStructure = originalTypesCache.getMetadataKeyStructure(elementName, metaDataKey);
        cache.setMetadataKeyStructure(elementName, metaDataKey, metadataKeyStructure);
      }
    }
    return cache;
  }

}
