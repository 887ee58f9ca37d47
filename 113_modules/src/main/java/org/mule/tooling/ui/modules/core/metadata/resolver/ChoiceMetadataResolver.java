/*
 * Computes a choice router's output by merging what its routes produce. It starts from unknown
 * metadata named after the node and visits each route in the node's first compartment in order.
 * Each route with a known payload replaces the result's payload, so the last such route wins. The
 * FLOW-scope properties of every route with non-null metadata are added to the result.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.List;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

/**
 * It compounds all metadata of all routes into the output of the choice
 * 
 */
public class ChoiceMetadataResolver extends RouterContainerMetadataResolver {

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {

		ConnectorMetaData result = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);

		if (!node.getChildren().isEmpty()) {
			List<IMessageProcessorNode<?>> children = node.getChildren();
			if (!children.isEmpty()) {
				IMessageProcessorNode<?> compartment = children.get(0);
				// Route order matters: a later route with a known payload overrides the payload
				// set by an earlier one.
				for (IMessageProcessorNode<?> route : compartment.getChildren()) {
					ConnectorMetaData metaData = metadataPropagationManager.getOutputMetadata(route, muleProject);
					if (metaData != null) {
						if (!MetadataUtils.isUnknownPayload(metaData.getMetadata())) {
							// Builds new metadata from the current result and this route's
							// payload; routes whose payload is unknown leave the payload
							// untouched.
							DefaultMetaData metadata = new DefaultMetaData(result.getMetadata(), metaData.getMetadata().getPayload());
							result = ConnectorMetaDataFactory.create(node, metadata);
						}
						// The cast holds because both the unknown factory and create here yield
						// DefaultMetaData. For example, route A (payload X, flow var a) followed
						// by route B (unknown payload, flow var b) gives payload X with flow vars
						// a and b.
						DefaultMetaData metadata = (DefaultMetaData) result.getMetadata();
						metadata.copyAllPropertiesWithScope(metaData.getMetadata(), MetaDataPropertyScope.FLOW);
					}
				}
			}
		}

		return result;
	}

}
