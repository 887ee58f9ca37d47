/*
 * Turns GEF create, move, add, wrap and clone requests on a compartment lane into model commands
 * and draws the insertion marker for them. One pass over the host's children finds the insertion
 * index from the mouse x. That index feeds the marker position and the neighbour entities checked
 * by each definition's location filter. canGenerateCommand then checks the parent, the route and
 * splitter rules before any reorder or clone command is built. Add and wrap batches are chained:
 * the indexes after the first follow on from it, and the first and last commands are flagged.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.CloneEntityCommand;
import org.mule.tooling.messageflow.command.MoveEntityCommand;
import org.mule.tooling.messageflow.command.ReorderEntityCommand;
import org.mule.tooling.messageflow.command.ReparentEntityCommand;
import org.mule.tooling.messageflow.command.TransactionalCommand;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.layout.FlowDimensions;
import org.mule.tooling.messageflow.layout.FlowDimensionsAware;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

// Policy for the placement of entity edit part children;
// it is aware of Compartments and CompartmentLane at the same time.
public abstract class AbstractCompartmentLaneLayoutEditPolicy extends FeedbackAwareLayoutEditPolicy {

	/**
	 * Returns the child before which a new child should be added, or {@code null} if a new child should be added to the
	 * end.
	 * 
	 * @param request
	 *            the request with which the new child is being added
	 * @return the child to add before, or {@code null} for end of list
	 */
	protected EditPart getInsertionReference(Request request) {
		// The index comes from the same x-based scan that positions the marker, so the drop target
		// and the visible marker agree.
		int index = getFeedbackIndexFor(request);
		if (index == -1)
			return null;
		return (EditPart) getHost().getChildren().get(index);
	}

	/**
	 * Overridden to call {@link #showFeedbackWithInsertionRefrence(Request)} if nested children exist.
	 */
	@Override
	protected void showLayoutTargetFeedback(Request request) {
		// Host can be called with requests whose feedback is not supported,
		// so we need to avoid creating or updating the feedback on these cases.
		if (!canShowLayoutFeedback(request)) {
			return;
		}
		// An empty lane has no child to snap between, so the inherited feedback is used instead.
		if (getHost().getChildren().isEmpty())
			super.showLayoutTargetFeedback(request);
		else
			showFeedbackWithInsertionRefrence(request);
	}

	/**
	 * Places the marker halfway between the two figures around the insertion point and centres it
	 * on the lane's request middle line. For example, a request middle of 30, a lane at y 100 with
	 * top inset 5 and a marker 10 high gives a top of 135 - 5 = 130.
	 */
	protected void showFeedbackWithInsertionRefrence(Request request) {
		// We want to be sensitive to the content figure in the lane since we need the insets.
		Figure laneFigure = (getHostFigure() instanceof IHasContentFigure) ? ((Figure) ((IHasContentFigure) getHostFigure()).getContentFigure()) : (Figure) getHostFigure();
		IFigure feedback = getFeedbackIndicator(request);
		Dimension fbSize = feedback.getPreferredSize();
		// Get the part before which the feedback should be shown.
		EditPart partAfter = getInsertionReference(request);

		// get the desired startX for the feedback figure.
		int snapLocationX = getSnapLocationX(fbSize, partAfter);

		// Acquire the y location of the feedback
		LayoutManager layoutManager = laneFigure.getLayoutManager();
		// Without flow dimensions there is no middle line, so the marker keeps its old bounds.
		if (!(layoutManager instanceof FlowDimensionsAware))
			return;
		FlowDimensionsAware layout = (FlowDimensionsAware) layoutManager;
		FlowDimensions dimensions = layout.getFlowDimensions();
		int requestMiddleY = dimensions.getRequestMiddle();
		// The request middle is relative to the lane's content area, so the lane location and top
		// inset turn it into the figure's coordinates.
		requestMiddleY += laneFigure.getLocation().y + laneFigure.getInsets().top;
		feedback.setBounds(new Rectangle(snapLocationX, requestMiddleY - fbSize.height / 2, fbSize.width, fbSize.height));
	}

	/**
	 * Computes the x location of the feedback, centered between the child before {@code after} and {@code after}
	 * itself, or after the last child when {@code after} is {@code null}.
	 */
	private int getSnapLocationX(Dimension fbSize, EditPart after) {
		// Starts as the host figure, so "previous is still the host" means the reference is the
		// first child.
		IFigure previous = getHostFigure();
		EntityEditPart<?> entityPart;
		for (Object partObj : getHost().getChildren()) {
			entityPart = (EntityEditPart<?>) partObj;
			if (entityPart == after) {
				EntityFigure<?> figure = entityPart.getEntityFigure(); // Keep in mind that the children of the lane are different kind of editParts.
				// The comparison is done with the root figure but the return is done using the methods of "after", the entity figure.				
				int x2 = getBegginingX(figure);
				// For the first child the gap runs from the lane's left edge; otherwise it runs
				// from the right edge of the previous child. For example, previous ends at 100,
				// the reference starts at 140 and the marker is 10 wide: (40 / 2) - 5 = 15, so x
				// is 115.
				int x1 = previous != getHostFigure() ? getEndX(previous) : getBegginingX(previous);
				return calculateMiddle(fbSize, x1, x2);
			}
			// Uses the child's root figure for the end edge, while the start edge of the reference
			// uses its entity figure.
			previous = entityPart.getFigure();
		}
		// No matching child: place the feedback after the last one.
		int x1 = getEndX(previous);
		int x2 = getEndX(getHostFigure());

		return calculateMiddle(fbSize, x1, x2);
	}

	private int getBegginingX(IFigure figure) {
		return figure.getBounds().x;
	}

	private int getEndX(IFigure figure) {
		return figure.getBounds().x + figure.getBounds().width;
	}

	private int calculateMiddle(Dimension fbSize, int x1, int x2) {
		// Integer division truncates, and a marker wider than the gap gives a negative offset,
		// which puts it left of x1.
		int middleDistance = (x2 - x1) / 2 - fbSize.width / 2;
		return x1 + middleDistance;
	}

	/**
	 * Matters here not which policy we are extending we want to calculate the feedbackIndex.
	 */
	@Override
	protected int getFeedbackIndexFor(Request request) {
		// Returns the index of the first child the point falls before. A point in the left half of
		// a child picks that child. A point in the right half moves on to the next child, and a
		// point left of a child's bounds also picks that child. For example, children at x 0–50
		// and 60–110 with p.x 80 give index 1, because 80 < 85. With p.x 95 the result is -1,
		// which means append.
		List<? extends GraphicalEditPart> children = getHost().getChildren();
		if (children.isEmpty())
			return -1;

		int index = 0;
		Point p = getLocationFromRequest(request);

		for (EditPart child : children) {
			// Absolute bounds are used so that they match the request location in the same
			// coordinate space.
			Rectangle childBounds = getAbsoluteBounds((GraphicalEditPart) child);
			if (childBounds.contains(p)) {
				if (p.x < childBounds.x + childBounds.width / 2)
					return index;
			} else if (p.x < childBounds.x)
				return index;
			index++;
		}
		return -1;
	}

	protected MessageFlowEntity getBeforeMessageFlowEntity(CreateRequest request) {
		EntityEditPart<?> partBefore = (EntityEditPart<?>) getInsertionReference(request);
		MessageFlowEntity addBefore = partBefore == null ? null : partBefore.getEntity();
		// An exception strategy is never used as the insert-before anchor, so dropping before one
		// becomes an append.
		addBefore = MessageFlowUtils.isExceptionStrategy(addBefore) ? null : addBefore;
		return addBefore;
	}

	protected IMessageFlowEntity getAfterMessageFlowEntity(IMessageFlowEntity addBefore, ContainerOfMovableEntities compartmentLane) {
		// The entity preceding the insertion point, or the lane's last entity when appending. The
		// cast requires the container to be a CompartmentLaneDecorator whenever addBefore is set.
		IMessageFlowEntity addAfter = addBefore == null ? compartmentLane.getLastEntity() : ((CompartmentLaneDecorator<?>) compartmentLane).getEntityBefore(addBefore);
		addAfter = MessageFlowUtils.isExceptionStrategy(addAfter) ? null : addAfter;
		return addAfter;
	}

	protected EditPart getParent() {
		// Nested containers own their lanes directly; any other host defers to its parent edit
		// part for the container checks.
		return this.getHost() instanceof NestedContainerEditPart ? this.getHost() : this.getHost().getParent();
	}

	@Override
	protected boolean canShowLayoutFeedback(Request request) {
		// Move requests always get feedback. Create requests get it only when the factory yields a
		// NodeDefinition, and every other request type gets none.
		if (!(request instanceof CreateRequest)) {
			if (request instanceof ChangeBoundsRequest) {
				return true;
			} else {
				return false;
			}
		}
		CreateRequest createRequest = (CreateRequest) request;
		// the create request can fail to retrieve a new object
		Object newObject = null;
		try {
			newObject = createRequest.getNewObject();
		} catch (IllegalArgumentException e) {
			// A factory that rejects the request is treated as an unsupported palette item, so no
			// marker is shown.
			return false;
		}
		if (!(newObject instanceof NodeDefinition))
			return false;
		return true;
	}

	/**
	 * Returns the immediate {@link MessageFlowEntity entity} which is supposed to handle this policy.
	 * 
	 * @return the corresponding node entity.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected MessageFlowEntity getEntity() {
		EntityEditPart<MessageFlowEntity> host = (EntityEditPart) getHost();
		return host.getEntity();
	}

	/**
	 * Refuses a drop when the reference child is the lane's first entity and that entity is an
	 * inbound endpoint, so nothing can be placed ahead of an inbound source.
	 */
	@Override
	protected boolean cannotBeMovedToTheBeginning(ChangeBoundsRequest request) {
		EntityEditPart<?> editPart = (EntityEditPart<?>) getInsertionReference(request);
		if (editPart == null) {
			return false;
		}
		IMessageFlowEntity entity = ((EntityDecorator<?>) editPart.getModel()).getEntity();
		if (entity instanceof EndpointNode) {
			IMessageFlowEntity firstEntity = ((CompartmentLaneDecorator<?>) getHost().getModel()).getFirstEntity();
			if (firstEntity instanceof EndpointNode && ((EndpointNode) firstEntity).getDirection() == EndpointDirection.INBOUND && firstEntity.equals(entity)) {
				return true;
			}
		}
		return false;
	}

	protected Command createMoveChildCommand(EditPart child, EditPart addBefore) {
		// Dropping a child before itself, or moving in a lane with one child, would change
		// nothing, so no command is built.
		if (child == addBefore || getHost().getChildren().size() == 1) {
			return null;
		}

		IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
		ContainerOfMovableEntities compartmentLaneDecorator = (ContainerOfMovableEntities) getHost().getModel();

		IMessageFlowEntity addBeforeEntity;
		if (addBefore != null) {
			addBeforeEntity = ((EntityDecorator<?>) addBefore.getModel()).getEntity();
		} else {
			addBeforeEntity = null;
		}

		IMessageFlowEntity addAfterEntity = getAfterMessageFlowEntity(addBeforeEntity, compartmentLaneDecorator);
		// Comments skip the location filter and the container checks, so they can be placed
		// anywhere in the lane.
		if (!ModelUtils.isComment(messageFlowEntity)) {
			NodeDefinition definition = MessageFlowUtils.getDefinition(messageFlowEntity);
			// The filter sees both neighbours: the entity that would follow and the one that would
			// precede the new position.
			boolean locationAccepted = definition.getLocationFilter().accepts(addBeforeEntity, addAfterEntity);
			if (!locationAccepted)
				return null;
			if (!canGenerateCommand(definition)) {
				return null;
			}
		}
		ReorderEntityCommand cmd = new ReorderEntityCommand(compartmentLaneDecorator, messageFlowEntity);

		// The reorder command is given the insert-before entity through setAfterMessageFlowEntity;
		// null means append to the end.
		if (addBefore != null) {
			IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<?>) addBefore.getModel()).getEntity();
			cmd.setAfterMessageFlowEntity(afterMessageFlowEntity);
		} else {
			cmd.setAfterMessageFlowEntity(null);
		}

		return cmd;
	}

	protected Command getAddCommand(Request req) {
		ChangeBoundsRequest request = (ChangeBoundsRequest) req;
		List<?> editParts = request.getEditParts();
		TransactionalCompoundCommand command = new TransactionalCompoundCommand();
		for (int i = 0; i < editParts.size(); i++) {
			EditPart child = (EditPart) editParts.get(i);
			// Every dragged part gets the same reference, because it comes from the one request
			// location.
			EditPart insertionReference = getInsertionReference(request);
			// GEF's CompoundCommand.add ignores null, so refused children are simply left out of
			// the batch.
			command.add(createAddCommand(child, insertionReference));
			if (editParts.size() > 1) {
				// Re-chains the indexes after each add, so the batch lands contiguously after the
				// first command's index.
				adjustIndexes(command);
			}
		}
		setLastAndFirstCommand(command);
		// GEF's unwrap returns the lone command when there is one, an unexecutable command when
		// the batch is empty, or the compound otherwise.
		return command.unwrap();
	}

	protected void adjustIndexes(CompoundCommand compoundCommand) {
		List<Command> commands = compoundCommand.getCommands();
		for (int i = 1; i < commands.size(); i++) {
			// Requires every command in the batch to be a MoveEntityCommand. For example, a first
			// index of 3 makes the next two 4 and 5.
			MoveEntityCommand addCommand = (MoveEntityCommand) commands.get(i);
			addCommand.setIndex(((MoveEntityCommand) commands.get(i - 1)).getIndex() + 1);
		}
	}

	public Command getWrapCommand(Request req) {
		ChangeBoundsRequest request = (ChangeBoundsRequest) req;
		List<?> editParts = request.getEditParts();
		TransactionalCompoundCommand command = new TransactionalCompoundCommand();
		for (int i = 0; i < editParts.size(); i++) {
			EditPart child = (EditPart) editParts.get(i);
			// Wrapping always appends each part at the end of the lane, whatever the mouse
			// position.
			command.add(createAddCommand(child, null));
			if (editParts.size() > 1) {
				adjustIndexes(command);
			}
		}
		setLastAndFirstCommand(command);
		return command.unwrap();
	}

	private void setLastAndFirstCommand(TransactionalCompoundCommand command) {
		List<?> commands = command.getCommands();
		if (commands.size() == 0)
			return;
		TransactionalCommand firstCommand = (TransactionalCommand) commands.get(0);
		// The first command must be a ReparentEntityCommand. When it is a splitter move, neither
		// end is flagged.
		if (((ReparentEntityCommand) firstCommand).isSplitter())
			return;
		firstCommand.setFirstCommand(true);
		TransactionalCommand lastCommand = (TransactionalCommand) commands.get(commands.size() - 1);
		lastCommand.setLastCommand(true);
	}

	protected Command getCloneCommand(ChangeBoundsRequest req) {
		ChangeBoundsRequest request = req;
		List<?> editParts = request.getEditParts();
		TransactionalCompoundCommand command = new TransactionalCompoundCommand();
		for (int i = 0; i < editParts.size(); i++) {
			EditPart child = (EditPart) editParts.get(i);
			// Unlike add and wrap, clone batches get no first and last flags.
			command.add(createCloneCommand(child, getInsertionReference(request)));
			if (editParts.size() > 1) {
				adjustIndexes(command);
			}
		}
		return command.unwrap();
	}

	private Command createCloneCommand(EditPart child, EditPart addBefore) {
		IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();

		// Flows and non-node entities cannot be cloned, and neither can nodes the container
		// rejects.
		if (MessageFlowUtils.isFlow(child))
			return null;

		if (!(messageFlowEntity instanceof IMessageFlowNode))
			return null;
		NodeDefinition entityDefinition = ((IMessageFlowNode) messageFlowEntity).getDefinition();
		if (!canGenerateCommand(entityDefinition))
			return null;

		ContainerOfMovableEntities compartmentLaneDecorator = (ContainerOfMovableEntities) getHost().getModel();
		IMessageFlowEntity addBeforeEntity;
		if (addBefore != null) {
			addBeforeEntity = ((EntityDecorator<?>) addBefore.getModel()).getEntity();
		} else {
			addBeforeEntity = null;
		}
		IMessageFlowEntity addAfterEntity = getAfterMessageFlowEntity(addBeforeEntity, compartmentLaneDecorator);
		NodeDefinition definition = MessageFlowUtils.getDefinition(messageFlowEntity);
		boolean locationAccepted = definition.getLocationFilter().accepts(addBeforeEntity, addAfterEntity);
		if (!locationAccepted)
			return null;

		ContainerOfMovableEntities model = (ContainerOfMovableEntities) getHost().getModel();
		// The visitor is given the target lane, the current configuration and the design context's
		// project for building the copy.
		CloneEntityCommand cloneEntityCommand = new CloneEntityCommand(model, messageFlowEntity, new CloneEntityVisitor(model, getMuleConfiguration(), MuleCorePlugin.getDesignContext().getMuleProject()));

		if (addBefore != null) {
			IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<?>) addBefore.getModel()).getEntity();
			cloneEntityCommand.setAfterMessageFlowEntity(afterMessageFlowEntity);
		} else {
			cloneEntityCommand.setAfterMessageFlowEntity(null);
		}
		return cloneEntityCommand;
	}

	public boolean canGenerateCommand(NodeDefinition newNode) {
		// The container is the parent part. For a compartment inside a splitter it is the splitter
		// itself, so the splitter's definition decides what is accepted.
		EditPart parent = getParent();
		EditPart container = parent;
		if (parent instanceof CompartmentEditPart) {
			EditPart grandParent = parent.getParent();
			if (grandParent instanceof SplitterEditPart)
				container = grandParent;
		}
		if (container instanceof EntityEditPart<?>) {
			MessageFlowEntity parentEntity = ((EntityEditPart<?>) container).getEntity();
			NodeDefinition parentDefinition = MessageFlowUtils.getDefinition(parentEntity);
			// A comment host accepts anything, but only when the container is an entity edit part.
			if (ModelUtils.isComment(getEntity()))
				return true;
			if (!newNode.getAcceptedByFilter().accepts(parentDefinition, ModuleManagerNodeDefinitionResolver.get())) {
				return false;
			} else {
				MessageFlowEntity entity = getEntity();
				NodeDefinition entityDefinition = MessageFlowUtils.getDefinition(entity);
				// A route host adds its own accepts filter on top of the container's check.
				if (entityDefinition instanceof RouteDefinition) {
					if (!((RouteDefinition) entityDefinition).getAcceptsFilter().accepts(newNode, ModuleManagerNodeDefinitionResolver.get())) {
						return false;
					}
				}
			}
		}
		// Splitter compartments refuse exception-strategy definitions, even when the container
		// checks passed.
		if (parent instanceof CompartmentEditPart) {
			EditPart grandParent = parent.getParent();
			if (grandParent instanceof SplitterEditPart && isExceptionStrategyDefinition(newNode))
				return false;
		}

		return true;
	}

	private boolean isExceptionStrategyDefinition(NodeDefinition newNode) {
		// A definition counts as an exception strategy when it is in the exceptions category and
		// does not have the one excluded id.
		if (newNode.getCategoryId().equals(Category.EXCEPTIONS.getCategoryString()) && !newNode.getId().equals("http://www.garletia.org/schema/mule/core/raise-error")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	protected MuleConfigurationDecorator getConfigDecorator() {
		// Builds a new decorator on every call around the host's configuration; the host must be
		// an EntityEditPart.
		MuleConfiguration muleConfiguration = ((EntityEditPart<?>) getHost()).getMuleConfiguration();
		return new MuleConfigurationDecorator(muleConfiguration);
	}

	protected MuleConfiguration getMuleConfiguration() {
		return (MuleConfiguration) getConfigDecorator().getEntity();
	}

}
