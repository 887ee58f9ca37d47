/*
 * Stores each metadata key with its type in one unsynchronized HashMap. getMetadataKeys and
 * getTypes hand out copies of that map's contents, while the other methods read or change the map
 * itself.
 */
package org.mule.tooling.metadata.types.repository;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;

/**
 * Keeps the types in a map; not synchronized (the types manager guards it with its lock).
 */
public class DefaultTypesRepository implements ITypesRepository {

    private final Map<MetadataKey, MetadataType> types = new HashMap<>();

    @Override
    public Set<MetadataKey> getMetadataKeys() {
        // The copy lets callers iterate while keys are added or removed; its order is the
        // HashMap's iteration order, not the order keys were added.
        return new LinkedHashSet<>(types.keySet());
    }

    @Override
    public boolean hasMetadataKey(MetadataKey key) {
        return types.containsKey(key);
    }

    @Override
    public MetadataType getMetadataType(MetadataKey key) {
        // Returns null both for a missing key and for a key added with a null type; hasMetadataKey
        // tells the two cases apart.
        return types.get(key);
    }

    @Override
    public void addMetadataType(MetadataKey key, MetadataType type) {
        types.put(key, type);
    }

    @Override
    public void removeMetadataType(MetadataKey key) {
        types.remove(key);
    }

    @Override
    public Map<MetadataKey, MetadataType> getTypes() {
        return new HashMap<>(types);
    }

    @Override
    public void clear() {
        types.clear();
    }
}
