/*
 * Turns palette creations, drops of existing parts and copy-drops onto a multi-source node into
 * commands aimed at that node. Drops and copies pass the same gate, which comes from the host's
 * MultiSourceDefinition. Outbound endpoints are refused when outbound is not allowed, unknown
 * nodes are refused, and canGenerateCommand refuses a second child when multiple children are
 * disallowed, as well as any type the definition does not accept. Commands for the individual
 * parts are gathered in a TransactionalCompoundCommand, and a null from a per-part builder means
 * that part is refused. Moving children within the node produces no command.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.command.CloneEntityCommand;
import org.mule.tooling.messageflow.command.MultiSourceNodeCreateCommand;
import org.mule.tooling.messageflow.command.ReparentEntityToANewContainerCommand;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class MultiSourceEditPolicy extends LayoutEditPolicy {

    /**
     * Shared fill color for the selection handles of every child, created without a device.
     */
    public static Color SELECTION_COLOR = new Color(null, 240, 240, 255);

    @Override
    protected Command getCreateCommand(CreateRequest request) {
        MultiSourceEditPart msPart = (MultiSourceEditPart) getHost();
        MultiSourceNode msNode = msPart.getEntity();

        // Assumes the created object is a node definition from the palette; the command gets the
        // viewer, the target node and that definition.
        NodeDefinition nodeDef = (NodeDefinition) request.getNewObject();
        return new MultiSourceNodeCreateCommand(getHost().getViewer(), msNode, nodeDef);
    }

    @Override
    protected EditPolicy createChildEditPolicy(EditPart child) {
        return new MuleSelectionEditPolicy(SELECTION_COLOR);
    }

    @Override
    protected Command getMoveChildrenCommand(Request request) {
        // Returning null means no command, so repositioning children inside the node is not
        // offered.
        return null;
    }

    @Override
    protected Command getAddCommand(Request req) {
        ChangeBoundsRequest request = (ChangeBoundsRequest) req;
        List editParts = request.getEditParts();
        TransactionalCompoundCommand command = new TransactionalCompoundCommand();
        // Parts are visited from last to first, so their commands are added in reverse selection
        // order; a null from createAddCommand is passed to the compound as is.
        for (int j = editParts.size() - 1; j >= 0; j--) {
            EditPart child = (EditPart) editParts.get(j);
            command.add(createAddCommand(child));
        }
        return command.unwrap();
    }

    protected Command createAddCommand(EditPart child) {
    	EntityDecorator entityDecorator = (EntityDecorator) child.getParent().getModel();
    	// A drop is refused when the child already sits in this host, when the child is itself a
    	// multi-source, or when it is a flow or subflow.
    	if (getHost().getModel() == entityDecorator || child instanceof MultiSourceEditPart || MessageFlowUtils.isFlowOrSubflowEditPart(child)) return null;
    	MultiSourceEditPart msPart = (MultiSourceEditPart) getHost();
        MultiSourceNode msNode = msPart.getEntity();
        IMuleModuleManager man = MuleCorePlugin.getModuleManager();
        NodeDefinition msDefinition = man.getDefinition(msNode.getType());
        MultiSourceDefinition multiSourceDefinition = (MultiSourceDefinition)msDefinition;

        MessageFlowEntity messageFlowEntity = (MessageFlowEntity) ((EntityDecorator) child.getModel()).getEntity();
        // This check is needed beyond canGenerateCommand: an endpoint whose definition supports
        // both directions but is configured OUTBOUND would pass there through the inbound branch,
        // yet it is refused here.
        if( !multiSourceDefinition.isAllowsOutbound() && messageFlowEntity instanceof EndpointNode && ((EndpointNode)messageFlowEntity).getDirection() == EndpointDirection.OUTBOUND){
        	return null;
        }
        ContainerOfMovableEntities oldContainer = getOldContainer(child, entityDecorator, messageFlowEntity);
        // Unknown nodes are rejected before the cast to MessageFlowNode below.
        if( messageFlowEntity instanceof UnknownNode){
          return null;
        }

        NodeDefinition entityDefinition = MuleCorePlugin.getModuleManager().getDefinition(((MessageFlowNode) messageFlowEntity).getType());
        if( !canGenerateCommand(entityDefinition) ){
          return null;
        }

        ReparentEntityToANewContainerCommand cmd = new ReparentEntityToANewContainerCommand((ContainerOfMovableEntities) getHost().getModel(), messageFlowEntity, ((EntityEditPart<?>) getHost()).getMuleConfiguration());
        // The child's grandparent is taken as the compartment the entity leaves; if that
        // compartment's parent is a SplitterEditPart, the command is marked as a splitter move.
        EditPart compartmentEditPart = child.getParent().getParent();
        if (compartmentEditPart.getParent() != null && compartmentEditPart.getParent() instanceof SplitterEditPart) {
            cmd.setSplitter(true);
        }
        cmd.setRootEditPart(compartmentEditPart.getParent().getRoot());
        // The old compartment is the grandparent's model, the new compartment is this host's
        // model, and no entity to insert after is given.
        cmd.setOldCompartment(compartmentEditPart.getModel());
        cmd.setAfterMessageFlowEntity(null);
        cmd.setCompartment(msPart.getModel());
        cmd.setOldContainer(oldContainer);
        return cmd;
    }

    @Override
    protected Command getCloneCommand(ChangeBoundsRequest req) {
    	ChangeBoundsRequest request = req;
        List editParts = request.getEditParts();
        TransactionalCompoundCommand command = new TransactionalCompoundCommand();
        // Same reverse order as for drops, one clone command per part.
        for (int j = editParts.size() - 1; j >= 0; j--) {
            EditPart child = (EditPart) editParts.get(j);
            command.add(createCloneCommand(child));
        }
        return command.unwrap();
    }

    private Command createCloneCommand(EditPart child) {
    	// Unlike a drop, there is no check that the child already sits in this host, so a
    	// copy-drop onto the same node is allowed.
    	if (child instanceof MultiSourceEditPart || MessageFlowUtils.isFlowOrSubflowEditPart(child)) return null;

    	MultiSourceEditPart msPart = (MultiSourceEditPart) getHost();
        MultiSourceNode msNode = msPart.getEntity();
        IMuleModuleManager man = MuleCorePlugin.getModuleManager();
        NodeDefinition msDefinition = man.getDefinition(msNode.getType());
        MultiSourceDefinition multiSourceDefinition = (MultiSourceDefinition)msDefinition;

        MessageFlowEntity messageFlowEntity = (MessageFlowEntity) ((EntityDecorator) child.getModel()).getEntity();
        if( !multiSourceDefinition.isAllowsOutbound() && messageFlowEntity instanceof EndpointNode && ((EndpointNode)messageFlowEntity).getDirection() == EndpointDirection.OUTBOUND){
        	return null;
        }
        if( messageFlowEntity instanceof UnknownNode){
          return null;
        }

        NodeDefinition entityDefinition = MuleCorePlugin.getModuleManager().getDefinition(((MessageFlowNode) messageFlowEntity).getType());
        if( !canGenerateCommand(entityDefinition) ){
          return null;
        }
        
        // Both the visitor and the command target the host's model; the visitor also gets the
        // host's Mule configuration and the current project from the design context.
        CloneEntityVisitor cloneEntityVisitor = new CloneEntityVisitor((ContainerOfMovableEntities) getHost().getModel(), ((EntityEditPart<?>) getHost()).getMuleConfiguration(), MuleCorePlugin.getDesignContext().getMuleProject());
        CloneEntityCommand cloneEntityCommand = new CloneEntityCommand((ContainerOfMovableEntities) getHost().getModel(), messageFlowEntity, cloneEntityVisitor);
        return cloneEntityCommand;
    }
    private boolean canGenerateCommand(NodeDefinition entityDefinition) {
    	MultiSourceEditPart msPart = (MultiSourceEditPart) getHost();
        MultiSourceNode msNode = msPart.getEntity();
        IMuleModuleManager man = MuleCorePlugin.getModuleManager();
        NodeDefinition msDefinition = man.getDefinition(msNode.getType());
        MultiSourceDefinition multiSourceDefinition = (MultiSourceDefinition)msDefinition;
    	// Example: the node already has one lane entry and its definition disallows multiple
    	// children, so false is returned for any type.
    	if( msNode.getCompartmentLaneEntries().size() > 0 && !multiSourceDefinition.isAllowsMultipleChildren()){
    		return false;
    	}

    	if( entityDefinition instanceof EndpointDefinition){
          EndpointDefinition edef = (EndpointDefinition)entityDefinition;
          // An endpoint is accepted when one direction the node allows is one its definition
          // supports; for example, a node allowing only inbound and an endpoint supporting only
          // outbound is not accepted by this branch.
          if( (multiSourceDefinition.isAllowsInbound() && edef.isSupportsInbound()) || (multiSourceDefinition.isAllowsOutbound() && edef.isSupportsOutbound() )){
          return true;
      }
    }

    	// Patterns are accepted only when the node allows a message source; all other types end in
    	// false.
    	if( entityDefinition instanceof PatternDefinition && multiSourceDefinition.isAllowsMessageSource()){
          return true;
      }
    	return false;
	}

    public ContainerOfMovableEntities getOldContainer(EditPart child, EntityDecorator entityDecorator, MessageFlowEntity messageFlowEntity) {
        // The child and entity arguments are not used; the old container is simply the child's
        // parent decorator.
        return (ContainerOfMovableEntities) entityDecorator;
    }
}
