/*
 * Creates a multi-source node in a compartment lane. The constructor hands the lane, the
 * definition and the entity to insert before to NodeCreateCommand. execute builds the node from
 * that definition and passes it to the inherited addCreatedNode.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class MultiSourceCreateCommand extends NodeCreateCommand {

    public MultiSourceCreateCommand(final CompartmentLaneDecorator<?> lane,
                                    MultiSourceDefinition multiSourceDefinition, MessageFlowEntity addBefore) {
        // The wildcard lane is cast to the bounded type the superclass constructor takes; generics
        // erasure means nothing is checked at runtime.
        super((CompartmentLaneDecorator<? extends CompartmentLane>) lane, multiSourceDefinition, addBefore);
    }

    @Override
    public void execute() {
        MultiSourceNode toAdd = MessageFlowFactory.createMultiSourceNode(getMultiSourceDefinitionDefinition());
        addCreatedNode(toAdd);
    }

    protected MultiSourceDefinition getMultiSourceDefinitionDefinition() {
        // The constructor passes a MultiSourceDefinition to the superclass as the node definition,
        // so this cast expects that same object back.
        return (MultiSourceDefinition) getNodeDefinition();
    }


}
