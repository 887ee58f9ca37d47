/*
 * Resolves metadata for a collection aggregator, which turns single items into a list. Input
 * metadata takes the metadata expected from the node's output and unwraps a list payload to its
 * element model. Output metadata wraps the payload arriving from upstream in a list. Neither step
 * passes the source metadata's properties into the new metadata it builds.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class CollectionAgregatorMetadataResolver implements INodeMetadataResolver {

	@Override
	public ConnectorMetaData getInputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {

		// Derives input from what this node is expected to output, not from upstream.
		final ConnectorMetaData inputMetadata = metadataPropagationManager.getExpectedOutputMetadata(node, muleProject);
		if (inputMetadata != null) {
			MetaDataModel payload = inputMetadata.getMetadata().getPayload();
			if (payload instanceof ListMetaDataModel) {
				// Keeps only the element model; the source metadata is not passed in, so its
				// properties are not carried over.
				DefaultMetaData defaultMetaData = new DefaultMetaData(((ListMetaDataModel) payload).getElementModel());
				return new ConnectorMetaData(defaultMetaData, inputMetadata.getConnectorName(),inputMetadata.getOperationName(), inputMetadata.getTypeName());
			}
		}
		// A non-list payload is returned unchanged, and a null result from the manager is returned
		// as null.
		return inputMetadata;
	}

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {

		final ConnectorMetaData inputMetadata = metadataPropagationManager.getIncomingMetadata(node, muleProject);
		if (inputMetadata != null) {
			// Incoming payload P becomes a list of P; only the payload is carried over, not the
			// incoming properties.
			DefaultMetaData listedMetadata = new DefaultMetaData(new DefaultListMetaDataModel(inputMetadata.getMetadata().getPayload()));
			return new ConnectorMetaData(listedMetadata, inputMetadata.getConnectorName(),inputMetadata.getConnectorName(), inputMetadata.getTypeName());
		}

		// Without upstream metadata the output is unknown.
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}
}
