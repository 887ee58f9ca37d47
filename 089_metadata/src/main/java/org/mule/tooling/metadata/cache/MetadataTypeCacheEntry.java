package org.mule.tooling.metadata.cache;

import java.util.Map;
import java.util.TreeMap;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

/**
 * The types of one element: its metadata keys, in their natural order, each with its structure (null until
 * retrieved).
 */
public class MetadataTypeCacheEntry extends TreeMap<MetaDataKey, MetaDataModel> {

    private static final long serialVersionUID = 1L;

    private String elementName;

    public static MetadataTypeCacheEntry newInstanceFor(String elementName, Map<MetaDataKey, MetaDataModel> types) {
        MetadataTypeCacheEntry entry = new MetadataTypeCacheEntry();
        entry.elementName = elementName;
        entry.putAll(types);
        return entry;
    }

    public String getElementName() {
        return elementName;
    }

    public Map<MetaDataKey, MetaDataModel> getTypes() {
        return this;
    }
}
