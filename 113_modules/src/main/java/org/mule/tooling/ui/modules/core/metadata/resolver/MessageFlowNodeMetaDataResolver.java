/*
 * Resolves a message-flow node's input and output metadata by looking them up in the project's
 * metadata cache. The lookup key is the node entity plus the value of its type attribute, whose
 * name MetadataHelpers picks. A VOID output payload is replaced with the node's incoming metadata,
 * so such a node passes its input straight through.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class MessageFlowNodeMetaDataResolver extends AbstractMessageFlowNodeMetaDataResolver {

    @Override
    protected MetaData resolveInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        IMessageFlowNode entity = (IMessageFlowNode) node.getValue();
        String type = MetadataHelpers.getTypeAttributeName(entity);        
        String typeValue = MetadataUtils.getTypeValue(entity, type);
        // A null result from the cache is returned as is; no fallback is built here.
        MetaData inputMetadata = MetadataCacheManager.getCacheFor(project).getInputMetadata(entity ,typeValue);
        return inputMetadata;
    }

    @Override
    protected MetaData resolveOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        IMessageFlowNode entity = (IMessageFlowNode) node.getValue();
        String type = MetadataHelpers.getTypeAttributeName(entity);
        String typeValue = MetadataUtils.getTypeValue(entity ,type);
        MetaData outputMetadata = MetadataCacheManager.getCacheFor(project).getOutputMetadata(entity ,typeValue );
        // The null guard comes first because getPayload is dereferenced. When the cached output
        // payload is VOID, the propagator's incoming metadata becomes this node's output.
        if(outputMetadata!=null && DataType.VOID.equals(outputMetadata.getPayload().getDataType() )){
            return propagator.getIncomingMetadata(node, project).getMetadata();
        }
        return outputMetadata;
    }
}
