/*
 * Turns a definition into an inbound endpoint node when DefinitionsHelper maps the definition's id
 * to an endpoint alternative. The alternative's id is looked up in the module manager, and the
 * result is built into a node with a transformer context for the current design project and the
 * given configuration. Definitions without an alternative yield null.
 */
package org.mule.tooling.ui.modules.core.flow;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class FlowInputMessageFlowEntityFactory implements IMessageFlowEntityFactory {

    @Override
    public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container, NodeDefinition target,
                                   IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity) {
        IFlowTransformerContext context = NewFlowTransformerContext
            .create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
        if (DefinitionsHelper.hasEndpointAlternative(target.getId())) {
            String endpointId = DefinitionsHelper.getEndpointAlternative(target.getId());
            // The cast assumes the alternative id names an endpoint definition. A definition of
            // another type would raise ClassCastException here.
            EndpointDefinition definition =
                (EndpointDefinition) MuleCorePlugin.getModuleManager().getDefinition(endpointId);
            return MessageFlowFactory.createEndpointNode(context, definition, EndpointDirection.INBOUND);
        }
        // No node is produced for definitions without an alternative. The container and
        // neighbouring entities are never consulted by this factory.
        return null;
    }

}
