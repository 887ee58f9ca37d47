/*
 * Caches, for each element name (a connector or the reserved custom-type element), a map from
 * MetaDataKey to that key's MetaDataModel structure, where a null structure stands for a key whose
 * structure is not yet known. setMetadataKeys replaces an element's key set and carries over the
 * structures of keys that survive. The get, set, reset and remove methods then work on single
 * keys, and several of the string-keyed ones first look the key up by id through
 * getMetadataKeyByName. Every locked method uses one fair read/write lock; write-lock holders call
 * read-locked helpers, which the reentrant lock allows.
 */
package org.mule.tooling.metadata.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

public final class MetadataTypesCache extends AbstractMetadataTypesCache {

    /**
     * Transient like the two lock views below it; initLocks rebuilds all three.
     */
    protected transient ReentrantReadWriteLock readWriteLock;
    protected transient Lock readLock;
    protected transient Lock writeLock;

    /**
     * Element name to MetadataTypeCacheEntry, which maps each MetaDataKey to its structure;
     * resetTypes can leave a null entry under a name.
     */
    protected Map<String, MetadataTypeCacheEntry> projectMetadataTypesCache = new HashMap<>();

    public MetadataTypesCache() {
        initLocks();
    }

    public void initLocks() {
        this.readWriteLock = new ReentrantReadWriteLock(true);
        this.readLock = this.readWriteLock.readLock();
        this.writeLock = this.readWriteLock.writeLock();
    }

    /**
     * Can return null for a name that is present, after resetTypes.
     */
    @Override
    public MetadataTypeCacheEntry getEntryFor(String elementName) {
        return projectMetadataTypesCache.get(elementName);
    }

    /**
     * Rebuilds the element's key map. Keys in the new list keep their old structure if they had
     * one, keys missing from the list are dropped, and new keys get null. For example, old {A→mA,
     * B→mB} with the list [B, C] gives {B→mB, C→null}, and a null list leaves an empty entry. The
     * TreeMap orders keys by MetaDataKey's natural ordering.
     */
    @Override
    public void setMetadataKeys(String elementName, List<MetaDataKey> newMetadataKeys) {
        writeLock.lock();
        try {
            Map<MetaDataKey, MetaDataModel> newKeys = new TreeMap<MetaDataKey, MetaDataModel>();

            // get the old types, add it to the new object
            MetadataTypeCacheEntry metadataTypeCacheEntry = projectMetadataTypesCache.get(elementName);
            if (metadataTypeCacheEntry != null && metadataTypeCacheEntry.getTypes() != null) {

                Map<MetaDataKey, MetaDataModel> oldTypes = metadataTypeCacheEntry.getTypes();
                if (newMetadataKeys != null) {
                    for (MetaDataKey newKey : newMetadataKeys) {
                        newKeys.put(newKey, oldTypes.get(newKey));

                    }
                }
            } else {
                if (newMetadataKeys != null) {
                    for (MetaDataKey key : newMetadataKeys) {
                        newKeys.put(key, null);
                    }
                }
            }
            projectMetadataTypesCache.put(elementName, MetadataTypeCacheEntry.newInstanceFor(elementName, newKeys));

        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Returns a new list, so callers may change it; an unknown element gives an empty list.
     */
    @Override
    public List<MetaDataKey> getMetadataKeys(String elementName) {
        readLock.lock();
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                return new ArrayList<MetaDataKey>(connectorTypes.getTypes().keySet());
            } else {
                return new ArrayList<MetaDataKey>();
            }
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
            return projectMetadataTypesCache.size();

        } finally {
            readLock.unlock();
        }
    }

    /**
     * Stores null under the name rather than removing it, so the name still counts in size and
     * getElements. Lookups treat the element as absent, and setMetadataKeyStructure recreates it.
     */
    @Override
    public void resetTypes(String connectorName) {
        writeLock.lock();
        try {
            projectMetadataTypesCache.put(connectorName, null);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Keeps the key but clears its structure; does nothing for an unknown element.
     */
    @Override
    public void resetTypeStructure(String elementName, String key) {
        writeLock.lock();
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                // Finds the stored key by id so that its category is kept; a fresh key is built
                // from the name only when no stored key matches.
                MetaDataKey metadataKey = getMetadataKeyByName(elementName, key);
                if (metadataKey == null) {
                    // Creates a no category metadataKey.
                    metadataKey = new DefaultMetaDataKey(key, key);
                }
                connectorTypes.put(metadataKey, null);
            }
        } finally {
            writeLock.unlock();
        }

    }

    @Override
    public void removeType(String elementName) {
        writeLock.lock();
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                projectMetadataTypesCache.remove(elementName);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes one key, resolved by id in the same way as resetTypeStructure.
     */
    @Override
    public void removeType(String elementName, String key) {
        writeLock.lock();
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                MetaDataKey metadataKey = getMetadataKeyByName(elementName, key);
                if (metadataKey == null) {
                    // Creates a no category metadataKey.
                    metadataKey = new DefaultMetaDataKey(key, key);
                }

                connectorTypes.remove(metadataKey);
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Custom types live under the reserved element name "#_custom_mule_metadata_type_#", which the
     * custom getters and setters below share.
     */
    @Override
    public void removeCustomType(String type) {
        removeType("#_custom_mule_metadata_type_#", type);
    }

    /**
     * Resolves the key by id, then delegates under a nested, reentrant read lock. Returns null for
     * an unknown element, an unknown key or a key without structure.
     */
    @Override
    public MetaDataModel getMetadataKeyStructure(String elementName, String key) {
        readLock.lock();
        try {
            MetaDataModel structure = null;
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                MetaDataKey metadataKey = getMetadataKeyByName(elementName, key);
                if (metadataKey == null) {
                    // Creates a no category metadataKey.
                    metadataKey = new DefaultMetaDataKey(key, key);
                }
                structure = getMetadataKeyStructure(elementName, metadataKey);
            }
            return structure;
        } finally {
            readLock.unlock();
        }

    }

    @Override
    public MetaDataModel getMetadataKeyStructure(String elementName, MetaDataKey metadataKey) {
        readLock.lock();
        try {
            MetaDataModel structure = null;
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {

                structure = connectorTypes.get(metadataKey);
            }
            return structure;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public MetaDataModel getCustomMetadata(String customMetadataKeyName) {
        return getMetadataKeyStructure("#_custom_mule_metadata_type_#", customMetadataKeyName);
    }

    @Override
    public void addCustomMetadata(String metadataKeyName, MetaDataModel structure) {
        writeLock.lock();
        try {
            setMetadataKeyStructure("#_custom_mule_metadata_type_#", metadataKeyName, structure);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Always builds a new key from the name instead of looking up an existing key by id.
     */
    @Override
    public void setMetadataKeyStructure(String elementName, String metadataKeyName, MetaDataModel structure) {
        writeLock.lock();
        try {
            setMetadataKeyStructure(elementName, new DefaultMetaDataKey(metadataKeyName, metadataKeyName), structure);
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * For an unknown element, setMetadataKeys(elementName, null) first creates an empty entry, so
     * the following get cannot return null; the nested write lock is reentrant.
     */
    @Override
    public void setMetadataKeyStructure(String elementName, MetaDataKey metaDataKey, MetaDataModel structure) {
        writeLock.lock();
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(elementName);
            if (connectorTypes != null) {
                connectorTypes.put(metaDataKey, structure);
            } else {
                setMetadataKeys(elementName, null);
                projectMetadataTypesCache.get(elementName).put(metaDataKey, structure);
            }

        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Builds the key from the name the same way as setMetadataKeyStructure(String, String,
     * MetaDataModel), so keys stored through that method are found here.
     */
    @Override
    public boolean hasMetadataKey(String connectorName, String metadataKey) {
        return hasMetadataKey(connectorName, new DefaultMetaDataKey(metadataKey, metadataKey));
    }

    /**
     * Scans every key and compares id and category with equals instead of using the map lookup;
     * the first match ends the scan.
     */
    @Override
    public boolean hasMetadataKey(String connectorName, MetaDataKey metaDataKey) {
        readLock.lock();
        boolean hasMetadataKey = false;
        try {
            MetadataTypeCacheEntry connectorTypes = projectMetadataTypesCache.get(connectorName);
            if (connectorTypes != null) {
                String id = metaDataKey.getId();
                String category = metaDataKey.getCategory();
                for (MetaDataKey key : connectorTypes.keySet()) {
                    if (key.getId().equals(id) && key.getCategory().equals(category)) {
                        hasMetadataKey = true;
                        break;
                    }
                }
            }
            return hasMetadataKey;
        } finally {
            readLock.unlock();
        }

    }

    public Lock getReadLock() {
        return readLock;
    }

    public Lock getWriteLock() {
        return writeLock;
    }

    /**
     * Returns the live key view, which includes names that resetTypes set to null.
     */
    @Override
    public Collection<String> getElements() {
        readLock.lock();
        try {
            return projectMetadataTypesCache.keySet();
        } finally {
            readLock.unlock();
        }

    }

    /**
     * Returns the first key whose id matches, in the entry's iteration order, and ignores the
     * category; returns null when the element or key is unknown.
     */
    @Override
    public MetaDataKey getMetadataKeyByName(String elementName, String keyName) {
        readLock.lock();
        try {
            MetadataTypeCacheEntry treeMap = projectMetadataTypesCache.get(elementName);
            if (treeMap != null) {

                for (MetaDataKey key : treeMap.keySet()) {
                    if (key.getId().equals(keyName)) {
                        return key;
                    }
                }
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Stores the entry as given, replacing any existing entry under that name.
     */
    @Override
    public void addEntry(String connectorName, MetadataTypeCacheEntry typeCacheEntry) {
        projectMetadataTypesCache.put(connectorName, typeCacheEntry);
    }
}
