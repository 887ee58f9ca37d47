/*
 * Decides where palette drops and moved entities may land in an editable lane, and builds the
 * commands that carry them out. For a create, it finds the entities before and after the drop
 * point and asks the node definition's location filter whether that slot is allowed. It then
 * builds the command through CompartmentLaneCommandFactory. For an add, meaning an entity moved
 * from another container, it rejects several cases: a child already in this lane, flows,
 * standalone comments, and a source that is not a ContainerOfMovableEntities. Non-comments must
 * also pass the location filter. An accepted add is returned as a configured reparent command.
 * Position checks and layout feedback apply only when the lane figure uses CompartmentLaneLayout.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.command.ReparentEntityToANewContainerCommand;
import org.mule.tooling.messageflow.figure.CompartmentLaneLayout;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;

/**
 *
 * TODO: reconcile this class with AbstractCompartmentLaneLayoutEditPolicy
 * 
 * this class is a version of the AbstractCompartmentLaneLayoutEditPolicy used
 * to figure out the after part of the connection
 * 
 * right now the class reuses stuff from the class it extends
 *
 */
public class CompartmentLaneLayoutEditPolicy extends AbstractCompartmentLaneLayoutEditPolicy {

    protected int getTopMarginSize() {
        // The margin is the top inset of the host figure.
        return getHostFigure().getInsets().top;
    }
    
	@Override
	protected boolean canShowLayoutFeedback(Request request) {
		if (request instanceof CreateRequest) {
			CreateRequest creq = (CreateRequest)request;
			Object newObject = null;
			// An IllegalArgumentException while obtaining the new object is treated as a drop that
			// cannot show feedback.
			try {
				newObject = creq.getNewObject();
			} catch (IllegalArgumentException e) {
				return false;
			}
			if (!(newObject instanceof NodeDefinition)) {
				return false;
			}
    		// When the host figure exposes a content figure, the layout manager is read from that
    		// figure; otherwise it is read from the host figure itself.
    		Figure laneFigure = getHostFigure() instanceof IHasContentFigure ? (Figure)((IHasContentFigure)getHostFigure()).getContentFigure() : (Figure)getHostFigure();
            LayoutManager layoutManager = laneFigure.getLayoutManager();
            if (!shouldShowFeedback(layoutManager)) {
            	return false;
            }
            return true;
		}
		else if (request instanceof ChangeBoundsRequest) {
			// the new position is checked when the command is built,
			// which is null if it is not accepted
		    return true;
		}
	    // Requests other than create and change-bounds never show layout feedback.
	    return false;
	}

    private boolean shouldShowFeedback(LayoutManager layoutManager) {
        if (layoutManager instanceof CompartmentLaneLayout) {
            return true;
        }
        return false;
    }
    
	@Override
	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
        if (!(newObject instanceof NodeDefinition)) {
			return null;
		}
        NodeDefinition nodeDef = (NodeDefinition)newObject;
        // This reads the layout manager from the host figure itself, not from any content figure.
        Figure laneFigure = (Figure) getHostFigure();
        LayoutManager layoutManager = laneFigure.getLayoutManager();
        if (!shouldShowFeedback(layoutManager)) {
            // Without the lane layout there is no position to check, so the command is built with
            // no entity to insert before and the location filter is skipped.
            return generateCreateCommand(request, getCompartmentLane(), null);
        }
        
        // The entity to insert before comes from the request, and the entity after is derived from
        // it and the lane; the location filter judges the pair.
        IMessageFlowEntity addBefore = getBeforeMessageFlowEntity(request);
        IMessageFlowEntity addAfter = getAfterMessageFlowEntity(addBefore, getCompartmentLane());
        boolean locationAccepted = nodeDef.getLocationFilter().accepts(addBefore, addAfter);
        // A null command tells GEF the drop is not allowed at this spot.
        if (!locationAccepted) {
		    return null;
		}
		
		return generateCreateCommand(request, getCompartmentLane(), addBefore);
	}

	protected Command generateCreateCommand(CreateRequest request, CompartmentLaneDecorator<CompartmentLane> lane, IMessageFlowEntity addBefore) {
		Object newObject = request.getNewObject();
		if (!(newObject instanceof NodeDefinition)) {
			return null;
		}
		NodeDefinition nodeDefinition = (NodeDefinition)newObject;
        CompartmentLaneDecorator<CompartmentLane> compartmentLane = getCompartmentLane();
        IMessageFlowEntity addAfter = getAfterMessageFlowEntity(addBefore, compartmentLane);
        EditPart parent = getParent();
        // Even when the location is accepted, canGenerateCommand can still veto the definition.
        if (!canGenerateCommand(nodeDefinition)) {
        	return null;
        }
		// The entity after is recomputed here from addBefore, so callers only supply addBefore.
		return CompartmentLaneCommandFactory.createCreateCommand(getConfigDecorator(), nodeDefinition, lane, parent, addBefore, addAfter);
	}

	protected boolean checkAddResponseAfterTerminated(MessageFlowEntity addBefore) {
		if (addBefore == null) return true;
		return false;
	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
    	// Every child in the lane gets the same selection policy.
    	return new MuleSelectionEditPolicy();
	}

	public CompartmentLaneEditPart getCompartmentLaneEditPart() {
		return (CompartmentLaneEditPart)getHost();
	}

	protected CompartmentLaneDecorator<CompartmentLane> getCompartmentLane() {
		return getCompartmentLaneEditPart().getEntityDecorator();
	}
	
	@Override
	protected Command createAddCommand(EditPart child, EditPart addBefore){

		// The child's current container is the model of its parent edit part.
		EntityDecorator<?> entityDecorator = (EntityDecorator<?>) child.getParent().getModel();
		// A child whose parent is this lane is already here, so this method returns no command for
		// it.
		if (getHost().getModel() == entityDecorator) {
			return null;
		}

		if(MessageFlowUtils.isFlow(child)){
			return null;
		}
		IMessageFlowEntity messageFlowEntity = ((EntityDecorator<? extends IMessageFlowEntity>) child.getModel()).getEntity();

		if (!(entityDecorator instanceof ContainerOfMovableEntities)) {
			return null;
		}
        // Standalone comments are never moved into a lane.
        if(ModelUtils.isCommentStandalone(messageFlowEntity)){
            return null;
        }
		ContainerOfMovableEntities oldContainer = (ContainerOfMovableEntities) entityDecorator;
        /*
        * todo: Possibly are there more decorators of this class?
        * */
        if (!ModelUtils.isUnknownNode(messageFlowEntity) && !ModelUtils.isComment(messageFlowEntity)) {
            NodeDefinition entityDefinition = ((MessageFlowNode) messageFlowEntity).getDefinition();
            if (!canGenerateCommand(entityDefinition)) {
                return null;
            }
        }
        Command cmd;
        ContainerOfMovableEntities compartmentLaneDecorator = (ContainerOfMovableEntities) getHost().getModel();
        IMessageFlowEntity addBeforeEntity;
        if (addBefore != null) {
            addBeforeEntity = ((EntityDecorator<?>)addBefore.getModel()).getEntity();
        }else{
            addBeforeEntity = null;
        }
        IMessageFlowEntity addAfterEntity = getAfterMessageFlowEntity(addBeforeEntity, compartmentLaneDecorator);
        NodeDefinition definition = MessageFlowUtils.getDefinition(messageFlowEntity);
        // Comments are accepted in any position, while other entities must pass their definition's
        // location filter for the neighbours they would get.
        boolean locationAccepted = ModelUtils.isComment(messageFlowEntity) ||
                definition.getLocationFilter().accepts(addBeforeEntity, addAfterEntity);

        if (!locationAccepted) {
            return null;
        }

        //If the element has been moved from another place, the original position in the model should be removed
        //And the new position should be added in the model
        ReparentEntityToANewContainerCommand cmdContainer = new ReparentEntityToANewContainerCommand((ContainerOfMovableEntities)getHost().getModel(), messageFlowEntity, getMuleConfiguration());

        // The entity of the edit part the move was dropped before goes to
        // setAfterMessageFlowEntity, and null is passed when there is none.
        if (addBefore != null) {
            IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<? extends IMessageFlowEntity>) addBefore.getModel()).getEntity();
            cmdContainer.setAfterMessageFlowEntity(afterMessageFlowEntity);
        }
        else {
        	cmdContainer.setAfterMessageFlowEntity(null);
        }
        cmdContainer.setOldContainer(oldContainer);

        //In the case of the splitter, the parent of the parent is another editPart
        EditPart compartmentEditPart = child.getParent().getParent();
        if(compartmentEditPart.getParent()!=null && compartmentEditPart.getParent() instanceof SplitterEditPart){
            cmdContainer.setSplitter(true);
        }
        cmdContainer.setRootEditPart(compartmentEditPart.getRoot());
        cmdContainer.setOldCompartment(compartmentEditPart.getModel());
        // The destination compartment is the model of this policy's parent edit part.
        Object compartment = getParent().getModel();
        cmdContainer.setCompartment(compartment);
        cmd = cmdContainer;
        
        return cmd;
	}

}
