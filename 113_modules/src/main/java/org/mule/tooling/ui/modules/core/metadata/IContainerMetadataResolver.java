package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

/**
 * Specific MetadataResolver for blocks of processors, which also resolves the metadata inside the block.
 *
 */
public interface IContainerMetadataResolver extends INodeMetadataResolver {
	/**
	 * These resolve the metadata inside the block, separately from the block's own input and
	 * output declared by INodeMetadataResolver.
	 */
	ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> incomingNode, IMuleProject muleProject);
	ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> incomingNode, IMuleProject muleProject);
}
