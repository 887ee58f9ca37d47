/*
 * Node-creation command for scope nodes, built on NodeCreateCommand. It refuses to place a scope
 * just before an inbound endpoint. One scope definition, the rollback exception strategy, is
 * created with a prebuilt lane holding two child scopes taken from the module manager. The
 * finished node is passed to addCreatedNode from the parent class.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class ScopeCreateCommand extends NodeCreateCommand
{
    public ScopeCreateCommand(CompartmentLaneDecorator lane, ScopeDefinition scopeDefinition, MessageFlowEntity addBefore)
    {
        super(lane, scopeDefinition, addBefore);
    }

    public boolean canExecute()
    {
        // Insertion before any other entity, or with no addBefore at all, is allowed.
        if ((addBefore instanceof EndpointNode) && (((EndpointNode) addBefore).getDirection() == EndpointDirection.INBOUND))
        {
            return false;
        }
        return true;

    }

    public void execute()
    {
        // The node is created fresh on each execute, so a redo produces a new instance.
        ScopeNode added = MessageFlowFactory.createScopeNode(getScopeDefinition());
        //A rollback exception strategy is always created together with its default children.
        if (definition.getId().equals("http://www.garletia.org/schema/mule/core/rollback-exception-strategy"))
        {
            // The two child scopes go into one new lane, which is attached to the scope's
            // compartment before the node is added.
            CompartmentLane compartmentLane = new CompartmentLane();
            NodeDefinition definition2 = MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/!");
            // The definition lookup is cast directly to ScopeDefinition. A missing or non-scope
            // definition makes the child creation fail here.
            ScopeNode added2 = MessageFlowFactory.createScopeNode((ScopeDefinition) definition2);
            compartmentLane.getCompartmentLaneEntries().add(added2);

            //Add the on-redelivery-attempts-exceeded child
            definition2 = MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/on-redelivery-attempts-exceeded");
            added2 = MessageFlowFactory.createScopeNode((ScopeDefinition) definition2);
            compartmentLane.getCompartmentLaneEntries().add(added2);
            added.getCompartment().getLanes().add(compartmentLane);
        }
        // Adding happens last, so the node enters the lane with its children already in place.
        addCreatedNode(added);
    }

    protected ScopeDefinition getScopeDefinition()
    {
        // The cast holds because the constructor accepts only a ScopeDefinition.
        return (ScopeDefinition) getNodeDefinition();
    }
}
