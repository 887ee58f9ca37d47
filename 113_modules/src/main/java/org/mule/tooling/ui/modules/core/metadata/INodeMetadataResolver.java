package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

/**
 * Resolves the input and output metadata of a node of the flow.
 *
 */
public interface INodeMetadataResolver {

	/**
	 * These return ConnectorMetaData, so connector, operation and type names accompany the
	 * metadata, unlike flow invoker resolvers.
	 */
	ConnectorMetaData getInputMetadata(MetadataPropagationManager metadataPropagationManager,IMessageProcessorNode<?> node, IMuleProject muleProject);
	ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager,IMessageProcessorNode<?> node, IMuleProject muleProject);

}
