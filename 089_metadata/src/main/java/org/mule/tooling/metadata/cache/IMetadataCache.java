/*
 * A project's DataSense cache is reached at three levels: connector, operation and type attribute.
 * A connector's MetadataCacheEntry can be read or replaced whole, add fills one type slot with
 * input and output metadata, and the reset and remove methods clear a connector, an operation or a
 * single type.
 */
package org.mule.tooling.metadata.cache;

import java.util.Collection;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

/**
 * A project's DataSense cache: metadata keyed by connector, then operation, then type. Lookups return null when
 * nothing is cached.
 */
public interface IMetadataCache {

    /**
     * Returns the connector's whole map from operation to per-type input and output, the same
     * structure addEntry stores.
     */
    MetadataCacheEntry getEntryFor(String connectorName);

    void addEntry(String connectorName, MetadataCacheEntry cacheEntry);

    Collection<String> getConnectorsNames();

    Collection<String> getOperationsName(String connectorName);

    Collection<String> getTypes(String connectorName, String operation);

    void add(String connectorName, String operationName, String type, MetaData inputMetaData, MetaData outputMetaData);

    IMetadataCacheIO getMetadata(String connectorName, String operationName);

    IMetadataCacheIO getMetadata(String connectorName, String operationName, String type);

    MetaData getInputMetadata(IMessageFlowNode node, String typeAttribute);

    MetaData getOutputMetadata(IMessageFlowNode node, String typeAttribute);

    IMetadataCacheIO getTypeOperationCache(String connectorName, String operationName, String type);

    void reset();

    void removeConnectorMetadata(String connectorName);

    void resetConnectorMetadata(String connectorName);

    void resetOperationMetadata(String connectorName, String operationName);

    void resetOperationMetadataType(String connectorName, String operationName, String typeAttribute);

    int size();

    /**
     * Returns a cache holding only the valid entries.
     */
    IMetadataCache purge();
}
