/*
 * Resolves metadata for a container behind which nothing propagates: both its inner output and its
 * own output are always unknown, whatever its children hold. All other resolution comes from the
 * parent class.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

/**
 * There is no propagation behind this kind of node
 * 
 */
public class DeadEndContainerMetadataResolver extends VoidContainerMetadataResolver {


	@Override
	public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);

	}

	/**
	 * Downstream nodes receive unknown metadata rather than anything derived from this container.
	 */
	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}
}
