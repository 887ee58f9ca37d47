/*
 * Converts an entity into an inbound endpoint node. An endpoint node keeps its definition, and a
 * plain node whose type has an endpoint alternative is rebuilt from its own definition. In both
 * cases the new node takes the source's name and its properties as converted by
 * PropertiesUtils.toWritablePropertyCollection. canAdapt runs a visitor over the entity and
 * reports true for outbound endpoints whose definition supports inbound use, and for other nodes
 * with an endpoint alternative. adapt throws a RuntimeException for any other input.
 */
package org.mule.tooling.ui.modules.core.flow;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.IMessageFlowEntityAdapter;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.utils.ObjectHolder;

public class OutboundToInboundAdapter implements IMessageFlowEntityAdapter {

    @Override
    public MessageFlowEntity adapt(MuleConfiguration muleConfiguration, IMessageFlowEntity toAdapt) {
        // The context is built before the input is checked, so it is created even when the input
        // is then rejected.
        IFlowTransformerContext context = NewFlowTransformerContext
            .create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
        if (toAdapt instanceof EndpointNode) {
            EndpointNode endpoint = (EndpointNode) toAdapt;
            EndpointDefinition definition = (EndpointDefinition) endpoint.getDefinition();
            EndpointNode result = MessageFlowFactory.createEndpointNode(context, definition, EndpointDirection.INBOUND);
            // The source's properties, turned into a writable collection, replace the new node's
            // properties. The flag argument is passed as false.
            result.setProperties(PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) endpoint.getProperties()),
                                 false);
            // The name is copied so the converted node keeps the label of the node it replaces.
            result.setName(endpoint.getName());
            return result;
        } else {
            if (toAdapt instanceof IMessageFlowNode) {
                IMessageFlowNode cloudConnector = (IMessageFlowNode) toAdapt;
                // The alternative check uses the node's type. The node's own definition is then
                // cast to EndpointDefinition and reused for the inbound node.
                if (DefinitionsHelper.hasEndpointAlternative(cloudConnector.getType())) {
                    EndpointDefinition definition = (EndpointDefinition) cloudConnector.getDefinition();
                    EndpointNode result = MessageFlowFactory.createEndpointNode(context, definition, EndpointDirection.INBOUND);
                    result.setProperties(PropertiesUtils
                        .toWritablePropertyCollection((IPropertyCollectionReadCapability) cloudConnector.getProperties()),
                                         false);
                    result.setName(cloudConnector.getName());
                    return result;
                }
            }
        }
        throw new RuntimeException("It should be called with an endpoint or a IMessageFlowNode with a endpoint alternative");
    }

    @Override
    public boolean canAdapt(IMessageFlowEntity toAdapt) {
        // The holder starts at false, so inbound endpoints and entities that reach neither
        // override report false.
        final ObjectHolder<Boolean> result = new ObjectHolder<Boolean>(false);
        toAdapt.accept(new MessageFlowEntityVisitorAdapter() {

            @Override
            public void visitEndpointNode(EndpointNode endpointNode) {
                // Direction and definition are read from toAdapt, the entity whose accept call
                // started this visit.
                EndpointNode endpoint = (EndpointNode) toAdapt;
                if (endpoint.getDirection() == EndpointDirection.OUTBOUND) {
                    EndpointDefinition definition = (EndpointDefinition) endpoint.getDefinition();
                    result.set(definition.isSupportsInbound());
                }
            }

            @Override
            public void defaultVisit(IMessageFlowEntity entity) {
                if (entity instanceof IMessageFlowNode) {
                    // Any node reaching the default visit is judged by whether DefinitionsHelper
                    // has an endpoint alternative for its type. Entities that are not nodes leave
                    // the result false.
                    IMessageFlowNode cloudConnector = (IMessageFlowNode) toAdapt;
                    result.set(DefinitionsHelper.hasEndpointAlternative(cloudConnector.getType()));
                }
            }
        });
        return result.get();
    }

}
