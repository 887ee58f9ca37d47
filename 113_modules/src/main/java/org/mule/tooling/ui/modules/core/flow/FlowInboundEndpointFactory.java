/*
 * Creates the node for a definition placed in a flow. An endpoint definition with no entity after
 * the insertion point becomes an inbound endpoint node. That node is built with a transformer
 * context for the current design project and the given configuration. Every other case goes to a
 * new DefaultMessageFlowEntityFactory with the same arguments.
 */
package org.mule.tooling.ui.modules.core.flow;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.DefaultMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class FlowInboundEndpointFactory implements IMessageFlowEntityFactory {

    @Override
    public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                   IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
        IFlowTransformerContext context = NewFlowTransformerContext
            .create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
        // A null afterMessageFlowEntity means nothing follows the insertion point. If an entity
        // does follow, even an endpoint definition takes the default path below.
        if (target instanceof EndpointDefinition && afterMessageFlowEntity == null) {
            EndpointDefinition endpointDefinition = (EndpointDefinition) target;
            return MessageFlowFactory.createEndpointNode(context, endpointDefinition, EndpointDirection.INBOUND);
        }
        return new DefaultMessageFlowEntityFactory().create(muleConfiguration, container, target, beforeMessageFlowEntity,
                                                           afterMessageFlowEntity);
    }

}
