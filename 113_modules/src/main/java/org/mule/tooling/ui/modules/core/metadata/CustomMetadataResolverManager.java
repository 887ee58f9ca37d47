package org.mule.tooling.ui.modules.core.metadata;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMessageMetadataContents;
import org.mule.tooling.metadata.cache.IMessageProcessorCustomMetadataCache;
import org.mule.tooling.metadata.cache.IMessageProcessorMetadata;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;
import org.mule.tooling.utils.SilentRunner;

/**
 * Resolves the custom metadata configured by the user for a message processor, applying it over
 * the payload and the flow, session, record, inbound and outbound properties.
 */
public class CustomMetadataResolverManager {

	/**
	 * Created once when the class loads. The private constructor keeps it the only instance.
	 */
	private static CustomMetadataResolverManager defaultInstance = new CustomMetadataResolverManager();
	
	private CustomMetadataResolverManager() {
		// private builder for singleton.
	}
	
	public static CustomMetadataResolverManager getDefault() {
		return defaultInstance;
	}

	/**
	 * Checks if there is custom metadata from the user, and if so, alters the originalMetaData taking into account that custom metadata, and returns it.
	 * 
	 * @param muleProject
	 * @param node
	 * @param originalMetadata
	 * @return the same originalMetadata if there is no custom input metadata from the user, or the originalMetadata with the custom metadata applied on it.
	 */
	public ConnectorMetaData alterMetadataWithCustomInputData(final IMuleProject muleProject, final IMessageProcessorNode<?> node, final ConnectorMetaData originalMetadata) {
		// Nodes whose value is not a MessageFlowNode, or that carry no custom metadata, get
		// originalMetadata back unchanged.
		ConnectorMetaData result = originalMetadata;
		if (hasCustomMetadata(node)) {
			// if there is custom metadata
			result = SilentRunner.run(new Callable<ConnectorMetaData>() {

				public ConnectorMetaData call() throws Exception {
					ConnectorMetaData processedMetadata = originalMetadata;
					IMessageProcessorCustomMetadataCache messageProcessorCustomMetadataCache = MetadataCacheManager.getMessageProcessorCustomMetadataCacheFor(muleProject);
					// If the project has no custom metadata cache, or the cache has no entry for
					// this node, the original metadata is returned.
					if (messageProcessorCustomMetadataCache != null) {
						IMessageProcessorMetadata metadata = messageProcessorCustomMetadataCache.getMetadata(MetadataHelpers.getCustomMetadataId(getMessageFlowNode(node)));
						if (metadata != null) {
							IMessageMetadataContents inputMessageMetadata = metadata.getInputMessageMetadata();
							// Only the input side of the stored entry is applied here. The output
							// side is handled by alterMetadataWithCustomOutputData.
							processedMetadata = processCustomMetadata(muleProject, node, inputMessageMetadata, originalMetadata);
						}
					}
					return processedMetadata;
				}
			}, originalMetadata);
		}
		return result;
	}

	/**
	 * Checks if there is custom metadata from the user, and if so, alters the originalMetaData taking into account that custom metadata, and returns it.
	 * 
	 * @param muleProject
	 * @param node
	 * @param originalMetadata
	 * @return the same originalMetadata if there is no custom metadata from the user, or the originalMetadata with the custom metadata applied on it.
	 */
	public ConnectorMetaData alterMetadataWithCustomOutputData(final IMuleProject muleProject, final IMessageProcessorNode<?> node, final ConnectorMetaData originalMetadata) {
		ConnectorMetaData result = originalMetadata;
		if (hasCustomMetadata(node)) {
			// if there is custom metadata
			result = SilentRunner.run(new Callable<ConnectorMetaData>() {

				public ConnectorMetaData call() throws Exception {
					ConnectorMetaData processedMetadata = originalMetadata;
					IMessageProcessorCustomMetadataCache messageProcessorCustomMetadataCache = MetadataCacheManager.getMessageProcessorCustomMetadataCacheFor(muleProject);
					if (messageProcessorCustomMetadataCache != null) {
						IMessageProcessorMetadata metadata = messageProcessorCustomMetadataCache.getMetadata(MetadataHelpers.getCustomMetadataId(getMessageFlowNode(node)));
						if (metadata != null) {
							// Only the output side of the stored entry is applied here. The input
							// side is handled by alterMetadataWithCustomInputData.
							IMessageMetadataContents outputMessageMetadata = metadata.getOutputMessageMetadata();
							processedMetadata = processCustomMetadata(muleProject, node, outputMessageMetadata, originalMetadata);
						}
					}
					return processedMetadata;
				}
			}, originalMetadata);
		}
		return result;
	}
	
	/**
	 * messageMetadata must not be null, but its payload and each scope map may be. If no custom
	 * payload is given, originalMetadata itself is passed on and returned.
	 */
	private static ConnectorMetaData processCustomMetadata(IMuleProject project, IMessageProcessorNode<?> node, IMessageMetadataContents messageMetadata, ConnectorMetaData originalMetadata) {
		ConnectorMetaData processedMetadata = originalMetadata;
		// The payload is replaced before the scopes are added, so the custom properties go onto
		// the MetaData that is returned and not onto a discarded one.
		MetaDataModel payloadMetadata = messageMetadata.getPayloadMetadata();
		IMetadataTypesCache metadataTypesCache = MetadataCacheManager.getTypesCacheFor(project);
		if (payloadMetadata != null) {
			// overwrite the payload metadata with the custom one
			processedMetadata = ConnectorMetaDataFactory.createMetaData(node, MetadataUtils.dereference(payloadMetadata, metadataTypesCache), originalMetadata.getMetadata());
		}
		// add the (eventually) custom entity specific metadatas: SESSION, FLOW VAR, RECORD, INBOUND, OUTBOUND
		addCustomProperties(processedMetadata, messageMetadata.getFlowVars(), MetaDataPropertyScope.FLOW, metadataTypesCache);
		addCustomProperties(processedMetadata, messageMetadata.getSessionVars(), MetaDataPropertyScope.SESSION, metadataTypesCache);
		addCustomProperties(processedMetadata, messageMetadata.getRecordProperties(), MetaDataPropertyScope.RECORD, metadataTypesCache);
		addCustomProperties(processedMetadata, messageMetadata.getInboundProperties(), MetaDataPropertyScope.INBOUND, metadataTypesCache);
		addCustomProperties(processedMetadata, messageMetadata.getOutboundProperties(), MetaDataPropertyScope.OUTBOUND, metadataTypesCache);
		return processedMetadata;
	}

	/**
	 * A null or empty map leaves the scope as it was, and blank names are skipped. A null model,
	 * or one that dereferences to null, becomes an unknown model, so every named entry still
	 * appears.
	 */
	private static void addCustomProperties(ConnectorMetaData processedMetadata, Map<String, MetaDataModel> customVariables, MetaDataPropertyScope scope, IMetadataTypesCache metadataTypesCache){
		if(customVariables != null && !customVariables.isEmpty()){
			MetaDataProperties properties = processedMetadata.getMetadata().getProperties(scope);
			for (String flowVar : customVariables.keySet()) {
				if(StringUtils.isNotBlank(flowVar)){
					MetaDataModel payloadMetaDataModel = customVariables.get(flowVar);
					MetaDataModel dereference = null;
					if(payloadMetaDataModel != null){
						dereference = MetadataUtils.dereference(payloadMetaDataModel, metadataTypesCache);
					}
					if(dereference == null){
						dereference = new DefaultUnknownMetaDataModel();
					}
					// Removing by name first makes a custom entry replace a field of the same name
					// instead of sitting beside it.
					properties.removeFieldByName(flowVar);
					properties.add(new DefaultMetaDataField(flowVar, dereference, new ArrayList()));
				}
			}
		}
	}

	/**
	 * Returns null when node is null or its value is not a MessageFlowNode.
	 */
	private static MessageFlowNode getMessageFlowNode(IMessageProcessorNode<?> node) {
		MessageFlowNode messageFlowNode = null;
		if (node != null) {
			MessageFlowEntity value = node.getValue();
			if (value instanceof MessageFlowNode) {
				messageFlowNode = (MessageFlowNode) value;
			}
		}
		return messageFlowNode;
	}
	
	/**
	 * Returns false for nodes without a MessageFlowNode value, so callers never query the cache
	 * for them.
	 */
	private static boolean hasCustomMetadata(IMessageProcessorNode<?> node) {
		boolean hasCustomMetadata = false;
		MessageFlowNode messageFlowNode = getMessageFlowNode(node);
		if (messageFlowNode != null) {
			hasCustomMetadata = MetadataHelpers.hasCustomMetadata(messageFlowNode);
		}
		return hasCustomMetadata;
	}
}
