/*
 * Keeps an in-memory, three-level map from connector name to operation name to type key, where
 * each leaf holds the input and output MetaData of one operation variant. One fair read/write lock
 * guards the map. add and most clearing methods take the write lock, change the maps, and then
 * publish an added or clear event on the core plugin's event bus after unlocking; reset clears the
 * map without an event. getMetadata and the node-based getters take the read lock and return fresh
 * entries whose payload models are resolved through the types cache given to setTypesCache, while
 * getRawMetadata and getTypeOperationCache return the stored entry as is. A null type is stored
 * and read under DEFAULT_OPERATION_TYPE_KEY, and purge copies everything into a new cache,
 * dropping entries that have a null key at any level.
 */
package org.mule.tooling.metadata.cache;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.Assert;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.metadata.events.MetaDataCacheEntryAddedEvent;
import org.mule.tooling.metadata.events.MetaDataCacheEntryClearEvent;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class MetadataCache extends AbstractMetadataCache {

    /**
     * Transient, so it is not kept when the cache is serialized; an instance obtained without
     * running the constructor needs initLocks before any locked method, or these lock fields are
     * null.
     */
    private transient ReentrantReadWriteLock readWriteLock;
    private transient Lock readLock;
    private transient Lock writeLock;

    public MetadataCache() {
        initLocks();
    }

    /**
     * Connector name to MetadataCacheEntry, which maps operation name to a map of type key to
     * IMetadataCacheIO. Field initializers run before the constructor body, so this map exists
     * even though it is declared after the constructor.
     */
    private Map<String, MetadataCacheEntry> projectMetadataCache = new HashMap<>();

    /**
     * Omitted by XStream, so after loading it has to be supplied again through setTypesCache; it
     * is read only by dereferenceTypeRefs.
     */
    @XStreamOmitField
    protected IMetadataTypesCache metadataTypesCache;

    /**
     * Key used whenever the type argument is null: add(c, op, null, in, out) stores under it, and
     * getMetadata(c, op) then finds that same entry.
     */
    public static String DEFAULT_OPERATION_TYPE_KEY = "__default__";

    @Override
    public MetadataCacheEntry getEntryFor(String connectorName) {
        return projectMetadataCache.get(connectorName);
    }

    @Override
    public void addEntry(String connectorName, MetadataCacheEntry cacheEntry) {
        projectMetadataCache.put(connectorName, cacheEntry);
    }

    /**
     * Returns the map's live key view, so connectors added or removed later show up in it; the
     * lock covers only taking the view, not iterating it.
     */
    @Override
    public Collection<String> getConnectorsNames() {
        readLock.lock();
        try {
            Set<String> keySet = projectMetadataCache.keySet();

            return keySet != null ? keySet : Collections.<String> emptyList();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Also lists operations whose type maps were emptied by resetOperationMetadata; an unknown
     * connector gives an empty list.
     */
    @Override
    public Collection<String> getOperationsName(String connectorName) {
        readLock.lock();
        try {
            MetadataCacheEntry operations = projectMetadataCache.get(connectorName);
            return operations != null ? operations.keySet() : Collections.<String> emptyList();

        } finally {
            readLock.unlock();
        }
    }

    /**
     * Entries that were added with a null type appear here as DEFAULT_OPERATION_TYPE_KEY.
     */
    @Override
    public Collection<String> getTypes(String connectorName, String operation) {
        readLock.lock();
        try {
            MetadataCacheEntry operations = projectMetadataCache.get(connectorName);

            if (operations == null) {
                return Collections.<String> emptyList();
            }

            Map<String, IMetadataCacheIO> types = operations.get(operation);
            return types != null ? types.keySet() : Collections.<String> emptyList();

        } finally {
            readLock.unlock();
        }
    }

    @Override
    public void add(String connectorName, String operationName, String type, MetaData inputMetaData, MetaData outputMetaData) {
        writeLock.lock();
        try {
            // getOrGenerateOperationCache takes the write lock again, which the reentrant lock
            // allows for the thread that already holds it.
            Map<String, IMetadataCacheIO> operationCache = getOrGenerateOperationCache(connectorName, operationName);
            operationCache.put(type != null ? type : DEFAULT_OPERATION_TYPE_KEY, new DefaultMetadataCacheEntry(inputMetaData, outputMetaData));
        } finally {
            writeLock.unlock();
        }
        // Fired after unlocking; the event carries the type as passed, so it can be null while the
        // entry itself was stored under the default key.
        MuleCorePlugin.getEventBus().fireEvent(
                new MetaDataCacheEntryAddedEvent(connectorName, operationName, type, inputMetaData, outputMetaData));
    }

    /**
     * Creates the connector entry, setting its connector name, and then the operation map on first
     * use, so the caller's put never sees null. Eclipse Assert throws if either name is null,
     * before anything is added.
     */
    @SuppressWarnings("unchecked")
    private Map<String, IMetadataCacheIO> getOrGenerateOperationCache(String connectorName, String operationName) {
        writeLock.lock();
        try {
            Assert.isNotNull(connectorName, "ConnectorName can not be null");
            Assert.isNotNull(operationName, "OperationName can not be null");

            MetadataCacheEntry connectorCache = projectMetadataCache.get(connectorName);
            if (connectorCache == null) {
                connectorCache = new MetadataCacheEntry();
                connectorCache.setConnectorName(connectorName);
                projectMetadataCache.put(connectorName, connectorCache);
            }

            @SuppressWarnings("rawtypes")
            Map operationCache = connectorCache.get(operationName);
            if (operationCache == null) {
                operationCache = new HashMap<String, IMetadataCacheIO>();
                connectorCache.put(operationName, operationCache);
            }

            return operationCache;
        } finally {

            writeLock.unlock();
        }
    }

    /**
     * Reads the default-type entry; the result is a new dereferenced copy, not the stored object.
     */
    @Override
    public IMetadataCacheIO getMetadata(String connectorName, String operationName) {
        readLock.lock();
        try {
            return getMetadata(connectorName, operationName, DEFAULT_OPERATION_TYPE_KEY);
        } finally {
            readLock.unlock();
        }

    }

    /**
     * The connector comes from the node's global reference and the operation from
     * MetadataUtils.getOperationName; the result is null when no entry exists for that connector,
     * operation and type.
     */
    @Override
    public MetaData getInputMetadata(IMessageFlowNode node, String typeAttribute) {
        readLock.lock();
        try {
            String connectorName = MetadataUtils.getGlobalReference(node);
            String operationName = MetadataUtils.getOperationName(node);
            IMetadataCacheIO metadata = getMetadata(connectorName, operationName, typeAttribute);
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
            IMetadataCacheIO metadata = getMetadata(connectorName, operationName, typeAttribute);
            return metadata != null ? metadata.getOutputMetadata() : null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns a new DefaultMetadataCacheEntry built by dereferenceTypeRefs, so changes to it do
     * not reach the cache; getRawMetadata returns the stored entry instead.
     */
    @Override
    public IMetadataCacheIO getMetadata(String connectorName, String operationName, String type) {
        readLock.lock();
        try {
            Map<String, IMetadataCacheIO> operationCache = getOperationCache(connectorName, operationName);

            if (operationCache == null) {
                return null;
            }
            return dereferenceTypeRefs(operationCache.get(type != null ? type : DEFAULT_OPERATION_TYPE_KEY));
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Rebuilds both sides of an entry; a null side stays null, and a null entry gives null.
     */
    protected IMetadataCacheIO dereferenceTypeRefs(IMetadataCacheIO metadataCacheEntry) {
        if (metadataCacheEntry != null) {
            MetaData inputMetaData = dereferenceTypeRefs(metadataCacheEntry.getInputMetadata());
            MetaData outputMetaData = dereferenceTypeRefs(metadataCacheEntry.getOutputMetadata());

            DefaultMetadataCacheEntry dereferencedCacheEntry = new DefaultMetadataCacheEntry(inputMetaData, outputMetaData);
            return dereferencedCacheEntry;
        }
        return null;
    }

    /**
     * Wraps the original MetaData together with a payload model resolved by
     * MetadataUtils.dereference against metadataTypesCache.
     */
    protected MetaData dereferenceTypeRefs(MetaData metadata) {
        if (metadata != null) {
            MetaDataModel dereferencedModel = MetadataUtils.dereference(metadata.getPayload(), metadataTypesCache);
            return new DefaultMetaData(metadata, dereferencedModel);
        }
        return null;
    }

    protected void setTypesCache(IMetadataTypesCache actualTypesCache) {
        this.metadataTypesCache = actualTypesCache;
    }

    /**
     * Uses the same lookup and null-to-default mapping as getMetadata, but returns the stored
     * entry without dereferencing.
     */
    public IMetadataCacheIO getRawMetadata(String connectorName, String operationName, String type) {
        readLock.lock();
        try {
            Map<String, IMetadataCacheIO> operationCache = getOperationCache(connectorName, operationName);

            if (operationCache == null) {
                return null;
            }
            return operationCache.get(type != null ? type : DEFAULT_OPERATION_TYPE_KEY);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Drops every connector; unlike the other clearing methods, it fires no event.
     */
    @Override
    public void reset() {
        writeLock.lock();
        try {

            projectMetadataCache.clear();
        } finally {

            writeLock.unlock();
        }
    }

    /**
     * Removes the connector key itself, and fires the clear event with a null operation and type
     * even when the connector was absent. getConnectorCache takes the read lock while the write
     * lock is held, which ReentrantReadWriteLock permits.
     */
    @Override
    public void removeConnectorMetadata(String connectorName) {
        writeLock.lock();
        try {

            MetadataCacheEntry connectorCache = getConnectorCache(connectorName);
            if (connectorCache != null) {
                projectMetadataCache.remove(connectorName);
            }
        } finally {

            writeLock.unlock();
        }
        MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, null, null));
    }

    /**
     * Empties the connector's operations but keeps its key, so the connector still appears in
     * getConnectorsNames and still counts in size.
     */
    @Override
    public void resetConnectorMetadata(String connectorName) {
        writeLock.lock();
        try {

            MetadataCacheEntry connectorCache = getConnectorCache(connectorName);
            if (connectorCache != null) {
                connectorCache.clear();
            }
        } finally {

            writeLock.unlock();
        }
        MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, null, null));

    }

    /**
     * Empties the operation's type map but leaves the operation listed under its connector.
     */
    @Override
    public void resetOperationMetadata(String connectorName, String operationName) {
        writeLock.lock();
        try {
            Map<String, IMetadataCacheIO> operationCache = getOperationCache(connectorName, operationName);
            if (operationCache != null) {
                operationCache.clear();
            }
        } finally {

            writeLock.unlock();
        }
        MuleCorePlugin.getEventBus().fireEvent(new MetaDataCacheEntryClearEvent(connectorName, operationName, null));
    }

    /**
     * Removes exactly the typeAttribute key; unlike add and getMetadata, this method does not map
     * a null value to DEFAULT_OPERATION_TYPE_KEY.
     */
    @Override
    public void resetOperationMetadataType(String connectorName, String operationName, String typeAttribute) {
        writeLock.lock();
        try {
            Map<String, IMetadataCacheIO> operationCache = getOperationCache(connectorName, operationName);

            if (operationCache != null) {
                operationCache.remove(typeAttribute);
            }
        } finally {
            writeLock.unlock();
        }
        MuleCorePlugin.getEventBus().fireEvent(
                new MetaDataCacheEntryClearEvent(connectorName, operationName, typeAttribute));

    }

    private MetadataCacheEntry getConnectorCache(String connectorName) {
        readLock.lock();
        try {
            MetadataCacheEntry projectCache = projectMetadataCache.get(connectorName);
            return projectCache;
        } finally {
            readLock.unlock();
        }

    }

    private Map<String, IMetadataCacheIO> getOperationCache(String connectorName, String operationName) {
        readLock.lock();
        try {
            MetadataCacheEntry connectorCache = getConnectorCache(connectorName);
            return connectorCache != null ? connectorCache.get(operationName) : null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the stored entry for the exact type key, with no dereferencing and no
     * null-to-default mapping.
     */
    @Override
    public IMetadataCacheIO getTypeOperationCache(String connectorName, String operationName, String type) {
        readLock.lock();
        try {
            Map<String, IMetadataCacheIO> operationCache = getOperationCache(connectorName, operationName);
            return operationCache != null ? operationCache.get(type) : null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Counts connectors only, not operations or types.
     */
    @Override
    public int size() {
        readLock.lock();
        try {
            return projectMetadataCache.size();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Builds a new cache holding every entry whose connector, operation and type keys are all
     * non-null, and leaves this cache unchanged. For example, c with op mapping {null: e1, "t":
     * e2} copies only c/op/t, and one info line is logged. Connectors or operations with no types
     * produce nothing in the copy. Copying goes through add, so the event bus gets an added event
     * for each copied entry, and the copy has no types cache set.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public IMetadataCache purge() {
        MetadataCache purgedCache = new MetadataCache();
        writeLock.lock();
        try {
            boolean purged = false;
            if (projectMetadataCache != null) {
                // acquire the entry set
                Set<Entry<String, MetadataCacheEntry>> entrySet = projectMetadataCache.entrySet();
                Iterator iterator = entrySet.iterator();
                // Works as a plain while (iterator.hasNext()) loop over the connectors.
                do {

                    if (!iterator.hasNext()) {
                        break;
                    }

                    Map.Entry<String, MetadataCacheEntry> connectorEntry = (Map.Entry) iterator.next();
                    if (connectorEntry.getKey() != null) {

                        MetadataCacheEntry operationsMap = connectorEntry.getValue();

                        for (Entry<String, Map<String, IMetadataCacheIO>> operationEntry : operationsMap.entrySet()) {
                            if (operationEntry.getKey() != null) {
                                Map<String, IMetadataCacheIO> typesMap = operationEntry.getValue();

                                Set<Entry<String, IMetadataCacheIO>> typesEntries = typesMap.entrySet();

                                for (Entry<String, IMetadataCacheIO> typeEntry : typesEntries) {
                                    if (typeEntry.getKey() != null) {
                                        IMetadataCacheIO cacheEntry = typeEntry.getValue();

                                        // The same input and output MetaData objects are passed
                                        // on, so both caches refer to them.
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
                } while (true);

                if (purged) {
                    MuleCorePlugin.logInfo("The metadata cache was purged since it was in an invalid state");
                }
            }
        } finally {

            writeLock.unlock();
        }

        return purgedCache;
    }

    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order, so a steady stream of
     * readers cannot hold off a writer forever. Calling this again replaces all three lock fields.
     */
    public void initLocks() {
        this.readWriteLock = new ReentrantReadWriteLock(true);
        this.readLock = this.readWriteLock.readLock();
        this.writeLock = this.readWriteLock.writeLock();

    }

    /**
     * Exposed so a caller can hold one lock across several calls; the cache's own methods then
     * reacquire it reentrantly.
     */
    public Lock getReadLock() {
        return readLock;
    }

    public Lock getWriteLock() {
        return writeLock;
    }
}
