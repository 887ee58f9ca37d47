/*
 * Creates a container node from a container definition and inserts it into a compartment lane
 * through the node creation command. The container is built once, in the constructor, with a
 * transformer context for the current project and the given configuration. execute passes it to
 * the parent command before running the parent's execute.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.ContainerDefinition;

/**
 * Creates a new container node and adds it to a lane.
 */
public class ContainerCreateCommand extends NodeCreateCommand {

    private Container nodeToBeAdded;

    public ContainerCreateCommand(MuleConfigurationDecorator muleConfigurationDecorator, CompartmentLaneDecorator<? extends CompartmentLane> container,
            ContainerDefinition containerDefinition, IMessageFlowEntity addBefore) {
        super(container, containerDefinition, addBefore);
        IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), ((MuleConfiguration) muleConfigurationDecorator.getEntity()));
        nodeToBeAdded = MessageFlowFactory.createContainer(context, null, containerDefinition);
    }

    @Override
    public void execute() {
        // The container is handed to the parent command before the parent's execute runs.
        addCreatedNode(nodeToBeAdded);
        super.execute();
    }

    @Override
    public boolean canExecute() {
        // A container cannot go before an inbound endpoint; every other position is accepted, and
        // the parent's canExecute is not consulted.
        if ((addBefore instanceof EndpointNode) && ((EndpointNode) addBefore).getDirection() == EndpointDirection.INBOUND) {
            return false;
        }
        return true;
    }

}
