/*
 * Contract for a metadata cache keyed by connector name, operation name and type, where each entry
 * pairs input and output MetaData. Entries can be read by names or by a flow node plus a type
 * attribute. Keys can be listed at each level, and entries can be cleared for one connector, one
 * operation, one type or all at once. purge returns a cache, which MetadataCache builds as a new
 * instance.
 */
package org.mule.tooling.metadata.old.cache;

import java.util.Collection;
import java.util.Map;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface IMetadataCache {

	Collection<String> getConnectorsName();

	Collection<String> getOperationsName(String connectorName);

	Collection<String> getTypes(String connectorName, String operation);

	void add(String connectorName, String operationName, String type,
			MetaData inputMetaData, MetaData outputMetaData);

	MetadataCacheEntry getMetadata(String connectorName, String operationName);

	MetaData getInputMetadata(IMessageFlowNode node, String typeAttribute);

	MetaData getOutputMetadata(IMessageFlowNode node, String typeAttribute);

	MetadataCacheEntry getMetadata(String connectorName, String operationName,
			String type);

	void reset();

	void resetConnectorMetadata(String connectorName);

	void resetOperationMetadata(String connectorName, String operationName);

	void resetOperationMetadataType(String connectorName, String operationName,
			String typeAttribute);

	Map<String, Map<String, MetadataCacheEntry>> getConnectorCache(
			String connectorName);

	Map<String, MetadataCacheEntry> getOperationCache(String connectorName,
			String operationName);

	MetadataCacheEntry getTypeOperationCache(String connectorName,
			String operationName, String type);

	int size();

	IMetadataCache purge();

}
