/*
 * Splits a request-reply element's children between an outbound container at graphical index 0 and
 * an inbound container at index 1. With two or more children the split depends only on position:
 * the first goes outbound and all later ones inbound. A single child cannot be placed by position,
 * so a visitor reads its endpoint direction and it goes inbound only when that direction is
 * INBOUND. Outbound entities are added to their container before inbound ones.
 */
package org.mule.tooling.ui.modules.core.container;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.builder.container.BaseContainerBehavior;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;

public class RequestReplyContainerBehavior extends BaseContainerBehavior
{

    @Override public void handleContainerElements(List<IElementWrapper> elements, Container container, ContainerDefinition containerDefinition, MuleConfiguration muleConfiguration, String runtimeVersion, MuleToFlowTransformer muleToFlowTransformer)
    {
        int numberOfChildren = elements.size();
        // With no children, neither nested container is looked up or changed.
        if (numberOfChildren > 0)
        {
            NestedContainer outboundContainer = getOutboundContainer(container, containerDefinition);
            NestedContainer inboundContainer = getInboundContainer(container, containerDefinition);


            List<MessageFlowEntity> inboundEntities = new ArrayList<MessageFlowEntity>();
            List<MessageFlowEntity> outboundEntities = new ArrayList<MessageFlowEntity>();
            //Special case, add one because I don't know if it's an inbound or outbound
            if (numberOfChildren != 1)
                for (int i = 0; i < elements.size(); i++)
                {
                    IElementWrapper element = elements.get(i);
                    MessageFlowEntity entity = getEntity(element, muleToFlowTransformer, muleConfiguration, runtimeVersion);
                    if (i == 0)
                        outboundEntities.add(entity);
                    else
                        inboundEntities.add(entity);

                }
            else
            {
                IElementWrapper firstElement = elements.get(0);
                MessageFlowEntity entity = getEntity(firstElement, muleToFlowTransformer, muleConfiguration, runtimeVersion);
                // The visitor sets its flag only from an endpoint node; any other entity leaves it
                // false and lands in the outbound container.
                InboundOrOutboundVisitor visitor = new InboundOrOutboundVisitor();
                entity.accept(visitor);
                if (visitor.isInbound())
                    inboundEntities.add(entity);
                else
                    outboundEntities.add(entity);
            }

            addEntitiesToNestedContainer(outboundEntities, container, outboundContainer);
            addEntitiesToNestedContainer(inboundEntities, container, inboundContainer);
        }
    }

    private NestedContainer getInboundContainer(Container container, ContainerDefinition containerDefinition)
    {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        // Index 1 is taken as inbound and index 0 as outbound, so the definition must list its
        // graphical containers in that order.
        GraphicalContainerDefinition inboundContainerDef = graphicalContainerDefinitions.get(1);
        return container.getNestedContainer(inboundContainerDef.getId());
    }

    private NestedContainer getOutboundContainer(Container container, ContainerDefinition containerDefinition)
    {
        List<GraphicalContainerDefinition> graphicalContainerDefinitions = containerDefinition.getGraphicalContainerDefinitions();
        GraphicalContainerDefinition outboundContainerDef = graphicalContainerDefinitions.get(0);
        return container.getNestedContainer(outboundContainerDef.getId());
    }



    /**
     * Holds one flag that starts false and is set only by visitEndpointNode, so one visitor
     * instance answers for the single entity it was passed to.
     */
    private static class InboundOrOutboundVisitor extends MessageFlowEntityVisitorAdapter
    {

        private boolean inbound;

        public boolean isInbound()
        {
            return inbound;
        }

        @Override public void visitEndpointNode(EndpointNode endpointNode)
        {
            // The flag is true only for INBOUND; any other direction sends the single child to the
            // outbound container.
            inbound = endpointNode.getDirection().equals(EndpointDirection.INBOUND);
        }
    }
}
