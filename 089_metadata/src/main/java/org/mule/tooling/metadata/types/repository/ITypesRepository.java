package org.mule.tooling.metadata.types.repository;

import java.util.Map;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;

/**
 * The metadata keys of one module's category, each with its type (null until retrieved).
 */
public interface ITypesRepository {

    Set<MetadataKey> getMetadataKeys();

    boolean hasMetadataKey(MetadataKey key);

    MetadataType getMetadataType(MetadataKey key);

    void addMetadataType(MetadataKey key, MetadataType type);

    void removeMetadataType(MetadataKey key);

    Map<MetadataKey, MetadataType> getTypes();

    void clear();
}
