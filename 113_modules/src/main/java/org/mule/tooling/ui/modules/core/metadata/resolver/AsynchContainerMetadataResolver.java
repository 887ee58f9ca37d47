/*
 * Treats an asynchronous container as transparent to the outer flow: its output is whatever came
 * in, and what its inner processors produce is reported as unknown.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class AsynchContainerMetadataResolver extends VoidContainerMetadataResolver
    implements IContainerMetadataResolver
{

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject muleProject)
    {
        // The output equals the incoming metadata, so the inner processors' results do not change
        // what nodes after the container see.
        return resolverManager.getIncomingMetadata(node, muleProject);
    }

    @Override
    public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node,
            IMuleProject muleProject)
    {
        return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
    }



}
