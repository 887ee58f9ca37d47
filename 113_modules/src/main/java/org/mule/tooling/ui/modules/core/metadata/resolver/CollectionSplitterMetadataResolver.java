/*
 * Resolves metadata for a collection splitter, the reverse of the aggregator. Input metadata wraps
 * the payload this node is expected to output in a list, since the splitter receives a list of
 * those items. Output metadata unwraps an incoming list payload to its element model. Any other
 * input passes through unchanged.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class CollectionSplitterMetadataResolver implements INodeMetadataResolver  {

	

	@Override
	public ConnectorMetaData getInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		// Expected output payload P makes the expected input a list of P. Only the payload is
		// used, so properties are not carried, and a null result gives unknown metadata.
		final ConnectorMetaData inputMetadata = metadataPropagationManager.getExpectedOutputMetadata(node, muleProject);
		if (inputMetadata != null) {
			DefaultMetaData listedMetadata = new DefaultMetaData(new DefaultListMetaDataModel(inputMetadata.getMetadata().getPayload()));
			return new ConnectorMetaData(listedMetadata, inputMetadata.getConnectorName(),inputMetadata.getConnectorName(), inputMetadata.getTypeName());
		} 
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		
		// Upstream metadata, which is split below.
		ConnectorMetaData inputMetadata = metadataPropagationManager.getIncomingMetadata(node, muleProject);
		if (inputMetadata!=null) {
			final MetaData inputMetadataModel = inputMetadata.getMetadata();
			MetaDataModel payload = inputMetadataModel.getPayload();
			// Only list payloads are split. A null or non-list payload returns the incoming
			// metadata as is, and no upstream metadata returns null.
			if ((payload!=null) && (payload instanceof ListMetaDataModel)) {
				// Unlike the input side, this keeps the incoming metadata and replaces only its
				// payload with the element model.
				DefaultMetaData defaultMetaData = new DefaultMetaData(inputMetadataModel,((ListMetaDataModel) payload).getElementModel());
				return new ConnectorMetaData(defaultMetaData, inputMetadata.getConnectorName(),inputMetadata.getOperationName(), inputMetadata.getTypeName());
			}
		}

		return inputMetadata;
	
	}
}
