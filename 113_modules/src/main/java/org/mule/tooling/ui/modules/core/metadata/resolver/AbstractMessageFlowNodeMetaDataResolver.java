/*
 * Computes a flow node's input and output metadata by combining what the node itself resolves with
 * what its neighbours supply through the MetadataPropagationManager. getInputMetadata takes the
 * metadata the manager expects to leave the node, asks the subclass for the node's own input
 * metadata, and builds a fresh DefaultMetaData from the chosen payload and the properties of both.
 * getOutputMetadata mirrors this with the incoming metadata and the subclass's output metadata.
 * Both entry points are final, so subclasses change behaviour only through the protected hooks:
 * the two abstract resolvers, payload choice, property copying, and the names that
 * buildConnectorMetadata attaches.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public abstract class AbstractMessageFlowNodeMetaDataResolver  implements INodeMetadataResolver {


    @Override
    public final ConnectorMetaData getInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project)
    {
        //Get the output metadata that must go out from this node in order to calculate the propagated metadata
        ConnectorMetaData expectedOutputMetadata = resolverManager.getExpectedOutputMetadata(node,project);
        // Start from empty metadata so that the property copy below has a non-null source even
        // when the manager returns null.
        MetaData outgoingMetadata = ConnectorMetaDataFactory.createEmptyMetadata();

        if (expectedOutputMetadata != null)
        {
            outgoingMetadata = expectedOutputMetadata.getMetadata();
        }
        //Get the metadata that this processor is using as input from the previous node in this flow
        MetaData inputMetadata = resolveInputMetadata(resolverManager,node,project);

        //Payload depends on the metadata rules
        MetaDataModel payload = resolveInputPayload(node, inputMetadata,outgoingMetadata);

        //Add the properties that may be present in the outgoingMetadata if they are not already defined at the input
        DefaultMetaData resultMetadata = new DefaultMetaData(payload);
        // Outgoing properties are copied first and input properties second. Subclasses can
        // override copyInputMetadataProperties to change which side contributes or in what order.
        copyInputMetadataProperties(outgoingMetadata, inputMetadata, resultMetadata);

        return buildConnectorMetadata(node,project,resultMetadata);
    }

    /**
     * The default takes the payload of the node's own input metadata, or an unknown model when the
     * subclass resolved nothing. The node and the outgoing metadata go unused here, but overrides
     * receive them so they can pick the payload from the expected output instead.
     */
    protected MetaDataModel resolveInputPayload(IMessageProcessorNode<?> node, MetaData inputMetadata, MetaData outgoingMetadata) {
        MetaDataModel payload = new DefaultUnknownMetaDataModel();
        if (inputMetadata != null)
        {
            payload = inputMetadata.getPayload();
        }
        return payload;
    }

    /**
     * Mirrors resolveInputPayload: it uses the node's own output payload, or an unknown model when
     * that metadata is null, and ignores the incoming metadata unless overridden.
     */
    protected MetaDataModel resolveOutputPayload(IMessageProcessorNode<?> node, MetaData outputMetadata, MetaData incomingMetadata) {
        MetaDataModel payload = new DefaultUnknownMetaDataModel();
        if (outputMetadata != null)
        {
            payload = outputMetadata.getPayload();
        }
        return payload;
    }

    protected void copyInputMetadataProperties(MetaData outgoingMetadata, MetaData inputMetadata, MetaData resultMetadata) {
        MetaDataResolverUtils.copyAllProperties(outgoingMetadata, resultMetadata);
        MetaDataResolverUtils.copyAllProperties(inputMetadata, resultMetadata);
    }

    @Override
    public final ConnectorMetaData getOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project)
    {
        // Despite the local name, this is the metadata arriving at the node from upstream. It may
        // be null, hence the empty default above.
        ConnectorMetaData expectedInputMetadata = resolverManager.getIncomingMetadata(node, project);
        MetaData incomingMetadata = ConnectorMetaDataFactory.createEmptyMetadata();

        if (expectedInputMetadata != null)
        {
            incomingMetadata = expectedInputMetadata.getMetadata();
        }

        MetaData outputMetadata = resolveOutputMetadata(resolverManager, node, project);
        MetaDataModel payload = resolveOutputPayload(node,outputMetadata, incomingMetadata);

        DefaultMetaData resultMetadata = new DefaultMetaData(payload);
        // Incoming properties go in first and the node's own output properties after them, so
        // properties set upstream can travel past this node.
        copyOutputMetadataProperties(incomingMetadata, outputMetadata, resultMetadata);

        return buildConnectorMetadata(node,project,resultMetadata);
    }

    protected void copyOutputMetadataProperties(MetaData incomingMetadata, MetaData outputMetadata, MetaData resultMetadata) {
        MetaDataResolverUtils.copyAllProperties(incomingMetadata, resultMetadata);
        MetaDataResolverUtils.copyAllProperties(outputMetadata, resultMetadata);
    }

    /**
     * A null result is replaced with empty metadata, so the returned ConnectorMetaData always
     * wraps an object. The cast requires every node value handled here to be an IMessageFlowNode.
     */
    protected ConnectorMetaData buildConnectorMetadata(IMessageProcessorNode<?> node, IMuleProject project, MetaData outputMetadata )
    {
        if (outputMetadata == null)
        {
            outputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
        }

        IMessageFlowNode entity = (IMessageFlowNode) node.getValue();

        String connectorName = getConnectorName(entity);
        String operationName = getOperationName(node, project, entity);
        String typeValue = getTypeValue(entity);

        return new ConnectorMetaData(outputMetadata,connectorName, operationName,typeValue);
    }

    /**
     * Two steps: MetadataHelpers gives the name of the entity's type attribute, and MetadataUtils
     * reads that attribute's value.
     */
    protected String getTypeValue(IMessageFlowNode entity) {
        String typeName = MetadataHelpers.getTypeAttributeName(entity);
        String typeValue = MetadataUtils.getTypeValue(entity,typeName);
        return typeValue;
    }

    /**
     * The default ignores the node and the project. Overrides get them for context, while
     * BatchExecuteMetadataResolver simply returns a constant.
     */
    protected String getOperationName(IMessageProcessorNode<?> node, IMuleProject project, IMessageFlowNode entity) {
        return  MetadataUtils.getOperationName(entity);
    }

    /**
     * The connector name is the entity's global reference, as read by MetadataUtils.
     */
    protected String getConnectorName(IMessageFlowNode entity) {
        return MetadataUtils.getGlobalReference(entity);
    }

    /**
     * A null result is tolerated: resolveOutputPayload turns it into an unknown payload.
     */
    protected abstract MetaData resolveOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project);

    /**
     * A null result is tolerated: resolveInputPayload turns it into an unknown payload.
     */
    protected abstract MetaData resolveInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project);

}
