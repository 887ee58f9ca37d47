/*
 * Resolves input and output metadata for a node by reading entries already stored in the project's
 * metadata cache rather than computing them. Both resolve methods get their entry through
 * getMetadataCacheEntry. That lookup combines the node's connector name, an operation name of the
 * form method:path taken from the node's properties, and a fixed type key. When no entry or no
 * stored metadata is found, empty metadata is returned. The two copy overrides merge FLOW and
 * SESSION properties from the neighbouring message with all properties of the resolved metadata
 * into the result.
 */
package org.mule.tooling.rest.consumer.datasense;

import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;

import org.mule.tooling.model.messageflow.IReadOnlyProperty;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.AbstractMessageFlowNodeMetaDataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;
import org.mule.tooling.ui.modules.core.metadata.resolver.MetaDataResolverUtils;

public class RamlMetaDataResolver extends AbstractMessageFlowNodeMetaDataResolver {

	@Override
	protected MetaData resolveOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		// A null entry means nothing is stored for this connector and operation. The empty
		// metadata created next is then returned instead of null.
		IMetadataCacheIO entry = getMetadataCacheEntry(node, project);
		MetaData outputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
		if (entry != null && entry.getOutputMetadata()!= null){
			outputMetadata =entry.getOutputMetadata();
		}
		return outputMetadata;
	}

	@Override
	protected MetaData resolveInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		IMetadataCacheIO entry = getMetadataCacheEntry(node, project);
		MetaData inputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
		if (entry != null && entry.getInputMetadata()!= null){
			inputMetadata =entry.getInputMetadata();
		}
		return inputMetadata;
	}


	@Override
	protected void copyInputMetadataProperties(MetaData outgoingMetadata, MetaData inputMetadata , MetaData resultMetadata) {
		// Only FLOW and SESSION scopes are carried over from the outgoing metadata; then every
		// property of the input metadata is copied into the result after them.
		MetaDataResolverUtils.copyProperties(outgoingMetadata, resultMetadata,MetaDataPropertyScope.FLOW,MetaDataPropertyScope.SESSION);
        MetaDataResolverUtils.copyAllProperties(inputMetadata, resultMetadata);
	}



	@Override
	protected void copyOutputMetadataProperties(MetaData incomingMetadata, MetaData outputMetadata , MetaData resultMetadata) {
		MetaDataResolverUtils.copyProperties(incomingMetadata, resultMetadata,MetaDataPropertyScope.FLOW,MetaDataPropertyScope.SESSION);
	    MetaDataResolverUtils.copyAllProperties(outputMetadata, resultMetadata);
	}


	protected IMetadataCacheIO getMetadataCacheEntry(IMessageProcessorNode<?> node, IMuleProject project) {
		// Casts the node's value, so the node must wrap an IMessageFlowNode.
		IMessageFlowNode entity = (IMessageFlowNode) node.getValue();
		String typeValue = getTypeValue(entity);
		String connectorName = getConnectorName(entity);
		// May be null when the node has no properties, or lacks either the path or the method
		// property; that null goes to the cache lookup as is.
		String operation = getOperationName(node, project, entity);
		return MetadataCacheManager.getCacheFor(project).getMetadata(connectorName, operation, typeValue);
	}

	protected String getOperationName(IMessageProcessorNode<?> node, IMuleProject project, IMessageFlowNode entity) {
		IReadOnlyPropertyCollection properties = entity.getProperties();
		if (properties!= null){
			IReadOnlyProperty pathProperty = properties.getProperty(this.getPathPropertyId(entity));
			IReadOnlyProperty methodProperty = properties.getProperty("method");
			if (pathProperty != null && methodProperty != null){
				// Builds the key in the same form the reload handler splits: method "GET" and path
				// "/users" give "GET:/users".
				return new StringBuilder(String.valueOf(methodProperty.getValue()))
					.append(":").append(pathProperty.getValue()).toString();
			}
		}
		return null;
	}

	private String getPathPropertyId(IMessageFlowNode entity) {
		// The cast requires the entity to be an EndpointNode; any other type raises
		// ClassCastException.
		EndpointNode endpointNode = (EndpointNode)entity;
		if (EndpointDirection.OUTBOUND.equals(endpointNode.getDirection())){
			return "path-outbound";
		}else{
			return "path-outbound";
		}
	}

	protected String getTypeValue(IMessageFlowNode entity) {
		// Always the cache's default type key, so lookups from this resolver differ only by
		// connector and operation.
		return MetadataCache.DEFAULT_OPERATION_TYPE_KEY;
	}

}
