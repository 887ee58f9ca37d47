/*
 * Stores metadata entries in a three-level map from connector name to operation name to type key,
 * and each entry pairs input and output MetaData. Queries take the read lock and changes take the
 * write lock of one fair ReentrantReadWriteLock. That lock is reentrant, so public methods can
 * call each other, as getMetadata calls getOperationCache and that calls getConnectorCache. add
 * and the three per-level resets fire an event on the plugin event bus after the lock is released,
 * while reset clears everything without an event.
 */
package org.mule.tooling.metadata.old.cache;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.Assert;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.metadata.events.MetaDataCacheEntryAddedEvent;
import org.mule.tooling.metadata.events.MetaDataCacheEntryClearEvent;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

@XStreamAlias("org.mule.tooling.metadata.cache.MetadataCache")
public class MetadataCache extends BaseMetadataCache implements IMetadataCache {

  /**
   * The locks are transient, so serialization skips them, and an instance read back without the
   * constructor has null locks until initLocks runs.
   */
  private transient ReentrantReadWriteLock readWriteLock;
  private transient Lock readLock;
  private transient Lock writeLock;
  /**
   * Inner maps are created on demand by getOrGenerateOperationCache and handed out directly by
   * getConnectorCache and getOperationCache, so callers get the live maps.
   */
  private Map<String, Map<String, Map<String, MetadataCacheEntry>>> projectMetadataCache = new HashMap<String, Map<String, Map<String, MetadataCacheEntry>>>();
  /**
   * This is the type key used when add or getMetadata receives a null type, and the only key the
   * two-argument getMetadata reads.
   */
  public static String DEFAULT_OPERATION_TYPE_KEY = "__default__";

  public MetadataCache() {
    initLocks();
  }

  public void initLocks() {
    this.readWriteLock = new ReentrantReadWriteLock(true);
    this.readLock = this.readWriteLock.readLock();
    this.writeLock = this.readWriteLock.writeLock();
  }

  @Override
  public Collection<String> getConnectorsName() {
    readLock.lock();
    try {
      Set<String> keySet = projectMetadataCache.keySet();
      // The map's live key set is returned rather than a copy, so later changes show through, and
      // iteration runs outside this lock unless the caller holds getReadLock.
      return keySet != null ? keySet : Collections.<String> emptyList();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public Collection<String> getOperationsName(String connectorName) {
    readLock.lock();
    try {
      Map<String, Map<String, MetadataCacheEntry>> operations = projectMetadataCache.get(connectorName);
      return operations != null ? operations.keySet() : Collections.<String> emptyList();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public Collection<String> getTypes(String connectorName, String operation) {
    readLock.lock();
    try {
      Map<String, Map<String, MetadataCacheEntry>> operations = projectMetadataCache.get(connectorName);

      if (operations == null) {
        return Collections.<String> emptyList();
      }

      Map<String, MetadataCacheEntry> types = operations.get(operation);
      return types != null ? types.keySet() : Collections.<String> emptyList();
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void add(String connectorName, String operationName, String type, MetaData inputMetaData,
      MetaData outputMetaData) {
    writeLock.lock();
    try {
      Map<String, MetadataCacheEntry> operationCache = getOrGenerateOperationCache(connectorName, operationName);

      // A null type is stored under DEFAULT_OPERATION_TYPE_KEY, and the new entry replaces any
      // entry already stored for the same three keys.
      operationCache
          .put(type != null ? type : DEFAULT_OPERATION_TYPE_KEY, new DefaultMetadataCacheEntry(inputMetaData, outputMetaData));
    } finally {
      writeLock.unlock();
    }
    // The event is fired after unlocking, so listeners never run while this cache is locked. It
    // carries the type as passed, which may be null even though the entry was stored under the
    // default key.
    MuleCorePlugin.getEventBus().fireEvent(
        new MetaDataCacheEntryAddedEvent(connectorName, operationName, type, inputMetaData, outputMetaData));

  }

  /**
   * Creates the connector and operation levels when they are missing. add already holds the write
   * lock, and taking it again here only nests, since the lock is reentrant. Null names fail the
   * Eclipse assertions before any map is touched.
   */
  private Map<String, MetadataCacheEntry> getOrGenerateOperationCache(String connectorName, String operationName) {
    Map<String, MetadataCacheEntry> operationCache;
    writeLock.lock();
    try {
      Assert.isNotNull(connectorName, "ConnectorName can not be null");
      Assert.isNotNull(operationName, "OperationName can not be null");

      Map<String, Map<String, MetadataCacheEntry>> connectorCache = projectMetadataCache.get(connectorName);
      if (connectorCache == null) {
        connectorCache = new HashMap<String, Map<String, MetadataCacheEntry>>();
        projectMetadataCache.put(connectorName, connectorCache);
      }
      operationCache = connectorCache.get(operationName);
      if (operationCache == null) {
        operationCache = new HashMap<String, MetadataCacheEntry>();
        connectorCache.put(operationName, operationCache);
      }
    } finally {
      writeLock.unlock();
    }
    return operationCache;
  }

  @Override
  public MetadataCacheEntry getMetadata(String connectorName, String operationName) {
    readLock.lock();
    try {
      return getMetadata(connectorName, operationName, DEFAULT_OPERATION_TYPE_KEY);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public MetaData getInputMetadata(IMessageFlowNode node, String typeAttribute) {
    readLock.lock();
    try {
      // The connector and operation keys are derived from the node, and an entry missing at any
      // level gives null rather than an exception.
      String connectorName = MetadataUtils.getGlobalReference(node);

      String operationName = MetadataUtils.getOperationName(node);
      MetadataCacheEntry metadata = getMetadata(connectorName, operationName, typeAttribute);
      return metadata != null ? metadata.getInputMetadata() : null;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public MetaData getOutputMetadata(IMessageFlowNode node, String typeAttribute) {
    readLock.lock();
    try {
      String connectorName = MetadataUtils.getGlobalReference(node);

      String operationName = MetadataUtils.getOperationName(node);
      MetadataCacheEntry metadata = getMetadata(connectorName, operationName, typeAttribute);
      return metadata != null ? metadata.getOutputMetadata() : null;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public MetadataCacheEntry getMetadata(String connectorName, String operationName, String type) {
    readLock.lock();
    try {
      Map<String, MetadataCacheEntry> operationCache = getOperationCache(connectorName, operationName);
      if (operationCache == null) {
        return null;
      }

      return operationCache.get(type != null ? type : DEFAULT_OPERATION_TYPE_KEY);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void reset() {
    writeLock.lock();
    try {
      // Clears all connectors at once and, unlike the per-level resets, fires no event.
      projectMetadataCache.clear();
    } finally {
      writeLock.unlock();
    }

  }

  @Override
  public void resetConnectorMetadata(String connectorName) {
    writeLock.lock();
    try {
      // The thread holds the write lock while getConnectorCache takes the read lock, which
      // ReentrantReadWriteLock allows for a write-lock holder, so this does not deadlock.
      Map<String, Map<String, MetadataCacheEntry>> connectorCache = getConnectorCache(connectorName);
      if (connectorCache != null) {
        // Only the operations are removed: the connector key stays, so getConnectorsName still
        // lists it and size still counts it.
        connectorCache.clear();
      }
    } finally {
      writeLock.unlock();
    }
    // The event is fired even when the connector was unknown, with operation and type passed as
    // null.
    MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, null, null));
  }

  @Override
  public void resetOperationMetadata(String connectorName, String operationName) {
    writeLock.lock();
    try {
      Map<String, MetadataCacheEntry> operationCache = getOperationCache(connectorName, operationName);
      if (operationCache != null) {
        operationCache.clear();
      }
    } finally {
      writeLock.unlock();
    }
    MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, operationName, null));
  }

  @Override
  public void resetOperationMetadataType(String connectorName, String operationName, String typeAttribute) {
    writeLock.lock();
    try {
      Map<String, MetadataCacheEntry> operationCache = getOperationCache(connectorName, operationName);
      if (operationCache != null) {
        // The type is removed exactly as given: unlike add and getMetadata, a null type is not
        // mapped to DEFAULT_OPERATION_TYPE_KEY.
        operationCache.remove(typeAttribute);
      }
    } finally {
      writeLock.unlock();
    }
    MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, operationName, typeAttribute));
  }

  @Override
  public Map<String, Map<String, MetadataCacheEntry>> getConnectorCache(String connectorName) {
    readLock.lock();
    try {
      Map<String, Map<String, MetadataCacheEntry>> projectCache = projectMetadataCache.get(connectorName);
      return projectCache;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public Map<String, MetadataCacheEntry> getOperationCache(String connectorName, String operationName) {
    readLock.lock();
    try {
      Map<String, Map<String, MetadataCacheEntry>> connectorCache = getConnectorCache(connectorName);
      return connectorCache != null ? connectorCache.get(operationName) : null;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public MetadataCacheEntry getTypeOperationCache(String connectorName, String operationName, String type) {
    readLock.lock();
    try {
      Map<String, MetadataCacheEntry> operationCache = getOperationCache(connectorName, operationName);
      return operationCache != null ? operationCache.get(type) : null;
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public int size() {
    readLock.lock();
    try {
      // Counts connectors, not entries: one connector with three operations of two types each
      // gives 1.
      return projectMetadataCache.size();
    } finally {
      readLock.unlock();
    }

  }

  // Builds a new cache holding only the entries whose connector, operation and type keys are all non-null
  @Override
  public MetadataCache purge() {
    // The new cache has its own lock, so each add below takes a second, separate lock and fires
    // its own added event.
    MetadataCache purgedCache = new MetadataCache();
    writeLock.lock();
    try {
      boolean purged = false;
      Set<Entry<String, Map<String, Map<String, MetadataCacheEntry>>>> entrySet = projectMetadataCache.entrySet();
      for (Entry<String, Map<String, Map<String, MetadataCacheEntry>>> connectorEntry : entrySet) {
        // A HashMap holds at most one null key per level. A null connector drops all its
        // operations and a null operation drops all its types. For example, a null connector with
        // two operations of one type each skips two entries and logs once.
        if (connectorEntry.getKey() != null) {
          Map<String, Map<String, MetadataCacheEntry>> operationsMap = connectorEntry.getValue();
          for (Entry<String, Map<String, MetadataCacheEntry>> operationEntry : operationsMap.entrySet()) {
            if (operationEntry.getKey() != null) {
              Map<String, MetadataCacheEntry> typesMap = operationEntry.getValue();
              Set<Entry<String, MetadataCacheEntry>> typesEntries = typesMap.entrySet();
              for (Entry<String, MetadataCacheEntry> typeEntry : typesEntries) {
                if (typeEntry.getKey() != null) {
                  MetadataCacheEntry cacheEntry = typeEntry.getValue();
                  // A fresh entry is built from the same input and output MetaData references
                  // rather than reusing the original entry object.
                  purgedCache.add(connectorEntry.getKey(), operationEntry.getKey(), typeEntry.getKey(),
                      cacheEntry.getInputMetadata(), cacheEntry.getOutputMetadata());

                } else {
                  purged = true;
                }
              }
            } else {
              purged = true;
            }
          }
        } else {
          purged = true;
        }
      }

      if (purged) {
        MuleCorePlugin.logInfo("The metadata cache was purged since it was in an invalid state");
      }
    } finally {
      writeLock.unlock();
    }
    return purgedCache;
  }

  /**
   * These are the same locks used internally, so a caller can hold one across several calls, for
   * example while iterating a live key set.
   */
  public Lock getReadLock() {
    return readLock;
  }

  public Lock getWriteLock() {
    return writeLock;
  }
}
