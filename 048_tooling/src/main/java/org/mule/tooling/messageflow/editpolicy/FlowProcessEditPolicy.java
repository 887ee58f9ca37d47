/*
 * Decides whether a palette element dropped into a nested container may be created there, and if
 * so returns the command that inserts it. getCreateCommand finds the neighbours of the drop point,
 * asks a factory chosen for this container and definition to build the node, then passes
 * everything to isAllowed. isAllowed runs three filters: child, container and location. Null is
 * returned for a non-NodeDefinition request, a factory that builds nothing, or any failed filter,
 * and in GEF a null command means the drop is refused.
 */
package org.mule.tooling.messageflow.editpolicy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.MessageFlowNodeCreateCommand;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPolicy;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

public class FlowProcessEditPolicy extends NestedContainerEditPolicy {

    public FlowProcessEditPolicy(MuleConfiguration muleConfiguration, NestedContainerDefinition definition, NestedContainerDecorator nestedContainer) {
        super(muleConfiguration, definition, nestedContainer);
    }

    @Override
    protected Command getCreateCommand(CreateRequest request) {
        Object newObject = request.getNewObject();
        if (newObject instanceof NodeDefinition) {
            NodeDefinition newElementDefinition = (NodeDefinition) newObject;
            // seek for siblings
            IMessageFlowEntity beforeMessageFlowEntity = this.getBeforeMessageFlowEntity(request);
            // The following neighbour is derived from the preceding one within this policy's
            // container, so the before entity must be found first.
            IMessageFlowEntity afterMessageFlowEntity = this.getAfterMessageFlowEntity(beforeMessageFlowEntity, getNestedContainer());

            // The factory depends on both the container entity and the dropped definition, so
            // different containers can build different nodes for the same palette item.
            IMessageFlowEntityFactory factory = getMessageFlowEntityFactoryManager().getFactory(getEntity(), newElementDefinition);
            // The node is built before validation because the child filter below inspects the
            // built node's own definition rather than the palette definition.
            IMessageFlowNode originalCreatedNode = factory.create(getMuleConfiguration(), this.getEntity(), newElementDefinition, beforeMessageFlowEntity, afterMessageFlowEntity);
            // A null node from the factory skips validation and falls through to return null.
            if (originalCreatedNode != null) {
                boolean isAllowed = isAllowed(newElementDefinition, beforeMessageFlowEntity, afterMessageFlowEntity, originalCreatedNode);

                if (isAllowed) {
                    // The container must be a CompartmentLaneDecorator, otherwise this cast throws
                    // ClassCastException; the preceding neighbour tells the command where to
                    // insert.
                    return new MessageFlowNodeCreateCommand((CompartmentLaneDecorator) this.getNestedContainer(), originalCreatedNode, newElementDefinition, beforeMessageFlowEntity);
                }
            }
        }
        return null;
    }

    private boolean isAllowed(NodeDefinition newElementDefinition, IMessageFlowEntity beforeMessageFlowEntity, IMessageFlowEntity afterMessageFlowEntity,
		IMessageFlowNode createdNode) {
    	NodeDefinition createdObjectDefinition = createdNode.getDefinition();
    	// Uses the definition reported by the built node, which is read separately from the
    	// palette definition passed in.
    	boolean childAccepted = validateAcceptsFilter(createdObjectDefinition);
    	// The container entity is cast to IMessageFlowNode, so this policy works only on
    	// containers whose entity is a node.
    	boolean containerAccepted = newElementDefinition.getAcceptedByFilter().accepts((IMessageFlowNode) getNestedContainer().getEntity(), getNestedContainerDefinition(), ModuleManagerNodeDefinitionResolver.get());
    	// The location filter judges the drop by its neighbours, so the same element can pass in
    	// one position and fail in another.
    	boolean locationAccepted = newElementDefinition.getLocationFilter().accepts(beforeMessageFlowEntity, afterMessageFlowEntity);
		// All three checks run before they are combined, so every filter is evaluated even when an
		// earlier one already failed.
		boolean isAllowed = childAccepted && containerAccepted && locationAccepted;
		return isAllowed;
	}
}
