package org.mule.tooling.metadata.api;

import org.mule.common.metadata.AbstractMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;

/**
 * Stands for a custom type of the project's types cache, named instead of held: it is resolved against the cache
 * when the metadata is read.
 */
public class TypeRefMetaDataModel extends AbstractMetaDataModel {

    private final String typeName;

    public TypeRefMetaDataModel(String typeName) {
        super(DataType.UNKNOWN);
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The custom type of that name, null when the cache holds none.
     */
    public MetaDataModel getRefMetaDataModel(IMetadataTypesCache metadataTypesCache) {
        return metadataTypesCache.getCustomMetadata(typeName);
    }
}
