package org.mule.tooling.ui.modules.core.metadata;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

/**
 * Should be implemented from connectors that fork the execution of a Flow.
 * Just like the flow or sub-flow components.
 *
 */
public interface IFlowInvokerMetadataResolver {

	/**
	 * Unlike INodeMetadataResolver, these return bare MetaData, so no connector, operation or type
	 * names come with the result.
	 */
	MetaData getInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> incomingNode, IMuleProject muleProject);

	MetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject);

}
