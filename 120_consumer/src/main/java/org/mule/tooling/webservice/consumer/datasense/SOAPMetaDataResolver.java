/*
 * Resolves DataSense metadata for a web service consumer node in a flow by reading the entries
 * that RetrieveWsdlMetadataRunnable stored in the project's metadata cache. The entry is looked up
 * by connector name, by the operation that WSCMessageFlowNodeUtils finds for the node, and by the
 * default operation type key. Both input and output resolution return null when no entry exists.
 * When metadata is combined, flow and session properties come from the neighbouring metadata.
 * Every property of the cached input or output metadata is copied as well, including the "soap."
 * header properties.
 */
package org.mule.tooling.webservice.consumer.datasense;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataCacheIO;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.AbstractMessageFlowNodeMetaDataResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.MetaDataResolverUtils;
import org.mule.tooling.webservice.consumer.utils.WSCMessageFlowNodeUtils;

public class SOAPMetaDataResolver extends AbstractMessageFlowNodeMetaDataResolver
{

    @Override
    protected MetaData resolveOutputMetadata(final MetadataPropagationManager propagator,
        final IMessageProcessorNode<?> node, final IMuleProject project)
    {
        // With no cache entry the result is null; a null entry and a null stored value are not
        // told apart.
        final IMetadataCacheIO entry = getMetadataCacheEntry(node, project);
        MetaData outputMetadata = null;
        if (entry != null)
        {
            outputMetadata = entry.getOutputMetadata();
        }
        return outputMetadata;
    }

    @Override
    protected MetaData resolveInputMetadata(final MetadataPropagationManager propagator,
        final IMessageProcessorNode<?> node, final IMuleProject project)
    {
        final IMetadataCacheIO entry = getMetadataCacheEntry(node, project);
        MetaData inputMetadata = null;
        if (entry != null)
        {
            inputMetadata = entry.getInputMetadata();
        }
        return inputMetadata;
    }

    @Override
    protected void copyInputMetadataProperties(final MetaData outgoingMetadata, final MetaData inputMetadata,
        final MetaData resultMetadata)
    {
        // From the neighbouring metadata, only FLOW and SESSION scope properties are copied. The
        // cached input metadata then contributes all its properties, including OUTBOUND "soap."
        // headers.
        MetaDataResolverUtils.copyProperties(outgoingMetadata, resultMetadata, MetaDataPropertyScope.FLOW,
            MetaDataPropertyScope.SESSION);
        MetaDataResolverUtils.copyAllProperties(inputMetadata, resultMetadata);
    }

    @Override
    protected void copyOutputMetadataProperties(final MetaData incomingMetadata, final MetaData outputMetadata,
        final MetaData resultMetadata)
    {
        // Output side: FLOW and SESSION properties come from the incoming metadata, and all of the
        // cached output metadata's properties follow, including INBOUND "soap." headers.
        MetaDataResolverUtils.copyProperties(incomingMetadata, resultMetadata, MetaDataPropertyScope.FLOW,
            MetaDataPropertyScope.SESSION);
        MetaDataResolverUtils.copyAllProperties(outputMetadata, resultMetadata);
    }

    protected IMetadataCacheIO getMetadataCacheEntry(final IMessageProcessorNode<?> node, final IMuleProject project)
    {
        // The node's value must be an IMessageFlowNode; otherwise this cast throws
        // ClassCastException.
        final IMessageFlowNode entity = (IMessageFlowNode) node.getValue();
        final String typeValue = getTypeValue(entity);
        final String connectorName = getConnectorName(entity);
        final String operation = getOperationName(node, project, entity);
        return MetadataCacheManager.getCacheFor(project).getMetadata(connectorName, operation, typeValue);
    }

    protected String getOperationName(final IMessageProcessorNode<?> node, final IMuleProject project,
        final IMessageFlowNode entity)
    {
        // The double cast through Object requires the root node's value to be a MuleConfiguration;
        // anything else throws ClassCastException.
        return WSCMessageFlowNodeUtils.getOperation(project, (MuleConfiguration) (Object) node.getRoot().getValue(),
            entity);
    }

    protected String getTypeValue(final IMessageFlowNode entity)
    {
        // Always DEFAULT_OPERATION_TYPE_KEY, the key RetrieveWsdlMetadataRunnable stores under. An
        // override returning another key would look up entries that runnable never writes.
        return MetadataCache.DEFAULT_OPERATION_TYPE_KEY;
    }
}
