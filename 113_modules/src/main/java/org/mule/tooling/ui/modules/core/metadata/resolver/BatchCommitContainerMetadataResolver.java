/*
 * Resolves metadata around a batch commit container, whose inner processors see records grouped
 * into a list. Inner input wraps the incoming payload in a list model. The container's own input
 * is worked out backwards from the first inner processor's expected input by unwrapping its list
 * element type. Outer output passes the incoming metadata through, and inner output is unknown.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class BatchCommitContainerMetadataResolver implements IContainerMetadataResolver {


    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project) {

        // The input is the element type of the list expected by the first inner processor
        if (node.hasChildren()) {
            IMessageProcessorNode<?> nestedContainer = node.getFirstChild();
            if (nestedContainer.hasChildren()) {
                IMessageProcessorNode<?> firstChild = nestedContainer.getFirstChild();
                ConnectorMetaData inputMetadata = resolverManager.getInputMetadata(firstChild, project);
                // Only list payloads are unwrapped. For example, if the first inner processor
                // expects a list of Account, the container's input becomes Account, keeping the
                // remaining parts of that metadata and its connector, operation and type names.
                if (inputMetadata != null && inputMetadata.getMetadata().getPayload() instanceof ListMetaDataModel) {
                    ListMetaDataModel listPayload = (ListMetaDataModel) inputMetadata.getMetadata().getPayload();
                    DefaultMetaData listedMetadata = new DefaultMetaData(inputMetadata.getMetadata(), listPayload.getElementModel());
                    return new ConnectorMetaData(listedMetadata, inputMetadata.getConnectorName(), inputMetadata.getOperationName(),
                                                 inputMetadata.getTypeName());
                }
            }
        }

        // Falls back to the expected output when there are no inner processors or their expected
        // input is not a list.
        return resolverManager.getExpectedOutputMetadata(node, project);
    }

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject managerProject) {
        return resolverManager.getIncomingMetadata(node, managerProject);
    }

    /**
     * When you are in a batch commit, you can only know the input types, not the current message type
     */
    @Override
    public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject managerProject) {
        // For example, an incoming Account payload becomes a list of Account inside the commit,
        // and a null payload becomes a list of unknown.
        ConnectorMetaData metadata = resolverManager.getIncomingMetadata(node, managerProject);
        if (metadata != null && metadata.getMetadata() != null) {
            MetaData meta = metadata.getMetadata();
            MetaDataModel payload = meta.getPayload();
            if (payload == null) {
                payload = new DefaultUnknownMetaDataModel();
            }
            DefaultMetaData defaultMetaData = new DefaultMetaData(meta, new DefaultListMetaDataModel(payload));
            return new ConnectorMetaData(defaultMetaData, metadata.getConnectorName(), metadata.getOperationName(),
                                         metadata.getTypeName());
        }
        // Null metadata, or metadata with no inner MetaData, is returned unchanged.
        return metadata;

    }

    @Override
    public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node,
                                                    IMuleProject managerProject) {
        // Inner processors of a commit report unknown output.
        return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
    }
}
