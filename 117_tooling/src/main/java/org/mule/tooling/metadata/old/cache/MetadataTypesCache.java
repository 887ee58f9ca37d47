/*
 * Keeps, for each element name, a sorted map from metadata key to structure, all behind one fair
 * read-write lock. Reads take the read lock and return copies or single values; writes take the
 * write lock. setMetadata adds keys one at a time and creates an element's map on its first key.
 * resetTypes drops keys for one element and reset drops them all. Every method uses the locks, so
 * they must exist before any call.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

/**
 * The older layout of a project's types cache: per element name, its metadata keys in their natural order, each with
 * its structure (null until known). The alias is the element name the stored caches use; the locks are transient,
 * so a read cache needs initLocks first.
 */
@XStreamAlias("org.mule.tooling.metadata.cache.MetadataTypesCache")
public class MetadataTypesCache extends BaseMetadataCache implements IMetadataTypesCache {

  private transient Lock readLock;
  private transient Lock writeLock;
  private Map<String, Map<MetaDataKey, MetaDataModel>> projectMetadataTypesCache = new HashMap<String, Map<MetaDataKey, MetaDataModel>>();

  public MetadataTypesCache() {
    initLocks();
  }

  public void initLocks() {
    // Fair mode hands out the lock roughly in order of arrival, so a waiting writer is not held
    // off by a steady stream of readers.
    ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
    this.readLock = readWriteLock.readLock();
    this.writeLock = readWriteLock.writeLock();
  }

  @Override
  public List<MetaDataKey> getMetadataKeys(String elementName) {
    readLock.lock();
    try {
      Map<MetaDataKey, MetaDataModel> types = projectMetadataTypesCache.get(elementName);
      // The keys are copied while the read lock is held, so the caller can iterate them
      // afterwards. An unknown element gives an empty list, and the order is the sorted order of
      // that element's map.
      return types == null ? new ArrayList<MetaDataKey>() : new ArrayList<MetaDataKey>(types.keySet());
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void reset() {
    writeLock.lock();
    try {
      projectMetadataTypesCache.clear();
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public int size() {
    readLock.lock();
    try {
      // Counts element names, not keys.
      return projectMetadataTypesCache.size();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void resetTypes(String connectorName) {
    writeLock.lock();
    try {
      // Drops every key of that name, the same name setMetadata files keys under.
      projectMetadataTypesCache.remove(connectorName);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public boolean hasMetadataKey(String connectorName, MetaDataKey metaDataKey) {
    readLock.lock();
    try {
      Map<MetaDataKey, MetaDataModel> types = projectMetadataTypesCache.get(connectorName);
      return types != null && types.containsKey(metaDataKey);
    } finally {
      readLock.unlock();
    }
  }

  /** The structure of the element's key whose id is the given one. */
  @Override
  public MetaDataModel getMetadataKeyStructure(String elementName, String element) {
    readLock.lock();
    try {
      Map<MetaDataKey, MetaDataModel> types = projectMetadataTypesCache.get(elementName);
      if (types != null) {
        for (Map.Entry<MetaDataKey, MetaDataModel> type : types.entrySet()) {
          // Matches on id alone while scanning keys in sorted order, so the first key with that id
          // wins. No match, or an unknown element, gives null.
          if (type.getKey().getId().equals(element)) {
            return type.getValue();
          }
        }
      }
      return null;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public MetaDataModel getMetadataKeyStructure(String elementName, MetaDataKey metaDataKey) {
    readLock.lock();
    try {
      Map<MetaDataKey, MetaDataModel> types = projectMetadataTypesCache.get(elementName);
      return types == null ? null : types.get(metaDataKey);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void setMetadata(String elementName, String metadataKeyName, MetaDataModel structure) {
    // A plain name becomes a key built with that name for both of its arguments.
    setMetadata(elementName, new DefaultMetaDataKey(metadataKeyName, metadataKeyName), structure);
  }

  @Override
  public void setMetadata(String elementName, MetaDataKey key, MetaDataModel structure) {
    writeLock.lock();
    try {
      // A new element gets a TreeMap, which orders and compares keys by their natural order.
      // Putting a key equal to one already present replaces its structure.
      projectMetadataTypesCache.computeIfAbsent(elementName, name -> new TreeMap<MetaDataKey, MetaDataModel>()).put(key, structure);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public Set<String> getElementNames() {
    readLock.lock();
    try {
      return new HashSet<String>(projectMetadataTypesCache.keySet());
    } finally {
      readLock.unlock();
    }
  }
}
