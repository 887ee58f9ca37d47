/*
 * For each element name, a MetadataTypeCacheEntry maps the element's metadata keys to their
 * structures. Keys and structures can be addressed either by key name or by MetaDataKey, through
 * paired overloads for lookup and storage. Custom types have their own add, get and remove
 * methods, and the reset and remove methods clear one element, one key or everything.
 */
package org.mule.tooling.metadata.cache;

import java.util.Collection;
import java.util.List;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

/**
 * A project's cache of metadata keys and their structures, per element name. Custom types are kept under a
 * reserved element name.
 */
public interface IMetadataTypesCache {

    /**
     * Gives the element's whole key-to-structure map, the same structure addEntry stores.
     */
    MetadataTypeCacheEntry getEntryFor(String elementName);

    void addEntry(String elementName, MetadataTypeCacheEntry typeCacheEntry);

    void setMetadataKeys(String elementName, List<MetaDataKey> metadataKeys);

    List<MetaDataKey> getMetadataKeys(String elementName);

    MetaDataKey getMetadataKeyByName(String elementName, String keyName);

    boolean hasMetadataKey(String elementName, String metadataKey);

    boolean hasMetadataKey(String elementName, MetaDataKey metaDataKey);

    MetaDataModel getMetadataKeyStructure(String elementName, String key);

    MetaDataModel getMetadataKeyStructure(String elementName, MetaDataKey metadataKey);

    void setMetadataKeyStructure(String elementName, String metadataKeyName, MetaDataModel structure);

    void setMetadataKeyStructure(String elementName, MetaDataKey metaDataKey, MetaDataModel structure);

    MetaDataModel getCustomMetadata(String customMetadataKeyName);

    void addCustomMetadata(String metadataKeyName, MetaDataModel structure);

    void removeCustomType(String type);

    void resetTypes(String elementName);

    void resetTypeStructure(String elementName, String key);

    void removeType(String elementName);

    void removeType(String elementName, String key);

    Collection<String> getElements();

    void reset();

    int size();
}
