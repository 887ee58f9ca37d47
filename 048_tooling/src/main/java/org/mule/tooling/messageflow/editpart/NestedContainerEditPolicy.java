/*
 * Layout edit policy for the content area of a nested container, answering palette drops with a
 * create command and moves from another container with a reparent command, or null to refuse. Both
 * paths run the same family of checks: the container's accepts filter, the element's accepted-by
 * filter against the container, and the element's location filter against its would-be neighbours.
 * A CardinalityFilter is not applied to the element itself, though validateAcceptsFilter still
 * applies it against the container entity. Every child receives a MuleSelectionEditPolicy, and
 * children are laid out inside the content figure of the NestedContainerFigure.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.IMessageFlowEntityFactory;
import org.mule.tooling.messageflow.command.MessageFlowEntityAdapterManager;
import org.mule.tooling.messageflow.command.MessageFlowEntityFactoryManager;
import org.mule.tooling.messageflow.command.MessageFlowNodeCreateCommand;
import org.mule.tooling.messageflow.command.ReparentEntityToANewContainerCommand;
import org.mule.tooling.messageflow.figure.NestedContainerFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.CardinalityFilter;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

/**
 * This is an editpolicy used to handle the drop of new elements or elements
 * that are being moved from one compartment to other compartment or main flow
 * to compartment.
 * 
 * 
 */
public class NestedContainerEditPolicy extends AbstractCompartmentLaneLayoutEditPolicy {

	private NestedContainerDefinition nestedContainerDefinition;
	private NestedContainerDecorator nestedContainer;
	/**
	 * One factory manager per policy, used to pick the entity factory for the container entity and
	 * dropped definition.
	 */
	private MessageFlowEntityFactoryManager messageFlowEntityFactoryManager = new MessageFlowEntityFactoryManager();
	private MuleConfiguration muleConfiguration;
	
	public NestedContainerEditPolicy(MuleConfiguration muleConfiguration, NestedContainerDefinition definition, NestedContainerDecorator nestedContainer) {
		this.muleConfiguration = muleConfiguration;
		this.nestedContainerDefinition = definition;
		this.nestedContainer = nestedContainer;
	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// Gives each child selection and hover handles plus ghost-image drag feedback.
		return new MuleSelectionEditPolicy();
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		final Object newObject = request.getNewObject();

		// Only node definitions from the palette produce a command; any other new object falls
		// through to null, so the drop is refused.
		if (newObject instanceof NodeDefinition) {
			NodeDefinition newElementDefinition = (NodeDefinition) newObject;

			IMessageFlowEntity beforeMessageFlowEntity = getBeforeMessageFlowEntity(request);
			// The entity after the insertion point is derived from the one before it, within this
			// nested container.
			IMessageFlowEntity afterMessageFlowEntity = getAfterMessageFlowEntity(beforeMessageFlowEntity, nestedContainer);

			IMessageFlowEntityFactory factory = messageFlowEntityFactoryManager.getFactory(getEntity(), newElementDefinition);

			IMessageFlowNode createdNode = factory.create(muleConfiguration, getEntity(), newElementDefinition, beforeMessageFlowEntity, afterMessageFlowEntity);
			// A factory may yield null, and the drop is then refused.
			if (createdNode != null) {

				final NodeDefinition createdObjectDefinition = createdNode.getDefinition();
				// All four checks must hold: the accepts filter against the container entity, the
				// created node's accepted-by filter, the accepts filter against the created node
				// itself, and the location filter.
				boolean childAccepted = validateAcceptsFilter(createdObjectDefinition);
				boolean containerAccepted = createdObjectDefinition.getAcceptedByFilter().accepts((IMessageFlowNode) nestedContainer.getEntity(), nestedContainerDefinition, ModuleManagerNodeDefinitionResolver.get());
				boolean containerAccepts = true;
				// A CardinalityFilter is skipped for the per-node check; other accepts filters
				// also judge the concrete created node.
				if (!(nestedContainerDefinition.getAcceptsFilter() instanceof CardinalityFilter)) {
					containerAccepts = nestedContainerDefinition.getAcceptsFilter().accepts(createdNode, newElementDefinition, ModuleManagerNodeDefinitionResolver.get());
				}

				// Location rules come from the palette definition, not from the created node's
				// definition.
				boolean locationAccepted = newElementDefinition.getLocationFilter().accepts(beforeMessageFlowEntity, afterMessageFlowEntity);
				if (childAccepted && containerAccepted && containerAccepts && locationAccepted) {
					return new MessageFlowNodeCreateCommand((CompartmentLaneDecorator) nestedContainer, createdNode, newElementDefinition, beforeMessageFlowEntity);
				}
			}
		}
		return null;
	}

	/**
	 * Return a EditCommand to Move and element from a container to another
	 * container
	 */
	@Override
	protected Command createAddCommand(EditPart child, EditPart after) {

		// Checks if the user is dropping the element in the same container
		final EntityDecorator<?> entityDecorator = (EntityDecorator<?>) child.getParent().getModel();
		
		// Moves within the same container, or of a flow or subflow part, get no command from this
		// policy.
		if (getHost().getModel() == entityDecorator || MessageFlowUtils.isFlowOrSubflowEditPart(child)) {
			return null;
		} else {
			final IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
			
			// Unknown nodes can never be moved into a nested container.
			if (messageFlowEntity instanceof UnknownNode) {
				return null;
			} else {
				String movedElementType = MessageFlowUtils.getType(messageFlowEntity);
				// When an adapter is registered for this container and entity, the type is read
				// from the adapted entity, so the definition lookup below uses the type after
				// adaptation.
				if (MessageFlowEntityAdapterManager.get().hasAdapter(nestedContainerDefinition, messageFlowEntity)) {
					IMessageFlowEntity adapted = MessageFlowEntityAdapterManager.get().getAdapter(nestedContainerDefinition, messageFlowEntity).adapt(muleConfiguration, messageFlowEntity);
					movedElementType = MessageFlowUtils.getType(adapted);
				}
				// Get the new element location
				ContainerOfMovableEntities compartmentLaneDecorator = (ContainerOfMovableEntities) getHost().getModel();

				IMessageFlowEntity addBeforeEntity;
				// after is the part the element is dropped before; null means it goes at the end,
				// and the following neighbour is then derived from null.
				if (after != null) {
					addBeforeEntity = ((EntityDecorator<?>) after.getModel()).getEntity();
				} else {
					addBeforeEntity = null;
				}

				IMessageFlowEntity addAfterEntity = getAfterMessageFlowEntity(addBeforeEntity, compartmentLaneDecorator);

				NodeDefinition movedElementDefinition = null;
				// Nodes carry their own definition; other entities are looked up by type.
				if (messageFlowEntity instanceof MessageFlowNode) {
					movedElementDefinition = ((MessageFlowNode) messageFlowEntity).getDefinition();
				} else {
					movedElementDefinition = MuleCorePlugin.getModuleManager().getDefinition(movedElementType, false);
				}

				// If it is not comment and it is not a node, stop.
				if (!ModelUtils.isComment(messageFlowEntity) && movedElementDefinition == null) {
					// Comments pass with a null definition; each later check short-circuits on
					// isComment before touching it.
					return null;
				}

				boolean locationAccepted = ModelUtils.isComment(messageFlowEntity) || movedElementDefinition.getLocationFilter().accepts(addBeforeEntity, addAfterEntity);
				if (!locationAccepted) {
					return null;
				}

				boolean containerAccepted = ModelUtils.isComment(messageFlowEntity) || movedElementDefinition.getAcceptedByFilter().accepts((IMessageFlowNode) nestedContainer.getEntity(), nestedContainerDefinition,
						ModuleManagerNodeDefinitionResolver.get());
				if (!containerAccepted) {
					return null;
				}

				boolean containerAccepts = true;
				if (!(nestedContainerDefinition.getAcceptsFilter() instanceof CardinalityFilter)) {
					// As in the create path, the accepts filter here judges the moved entity
					// itself.
					IMessageFlowNode movedElementNode = (IMessageFlowNode) ((EntityDecorator<?>) child.getModel()).getEntity();
					containerAccepts = ModelUtils.isComment(messageFlowEntity) || nestedContainerDefinition.getAcceptsFilter().accepts(movedElementNode, movedElementDefinition, ModuleManagerNodeDefinitionResolver.get());
				}
				if (!containerAccepts) {
					return null;
				}

				// A comment reaches this with a null definition, which validateAcceptsFilter
				// accepts.
				boolean acceptsFilter = validateAcceptsFilter(movedElementDefinition);
				if (!acceptsFilter) {
					return null;
				}
				// The command records the new container, the entity before which it goes, the old
				// container, the source compartment and whether that compartment sits in a
				// splitter.
				ReparentEntityToANewContainerCommand cmd = new ReparentEntityToANewContainerCommand((ContainerOfMovableEntities) getHost().getModel(), messageFlowEntity, getMuleConfiguration());

				// set the after element
				if (after != null) {
					IMessageFlowEntity afterMessageFlowEntity = ((EntityDecorator<?>) after.getModel()).getEntity();
					cmd.setAfterMessageFlowEntity(afterMessageFlowEntity);
				} else {
					cmd.setAfterMessageFlowEntity(null);
				}
				// The child's parent model is the container it is being moved out of.
				cmd.setOldContainer((ContainerOfMovableEntities) entityDecorator);
				EditPart compartmentEditPart = child.getParent().getParent();
				// The child's grandparent is taken as its compartment; when that compartment
				// belongs to a SplitterEditPart the command is told so.
				if (compartmentEditPart.getParent() != null && compartmentEditPart.getParent() instanceof SplitterEditPart) {
					cmd.setSplitter(true);
				}

				cmd.setRootEditPart(compartmentEditPart.getRoot());
				cmd.setOldCompartment(compartmentEditPart.getModel());
				Object compartment = getParent().getModel();
				// The target compartment is the model of this policy's parent.
				cmd.setCompartment(compartment);
				return cmd;
			}
		}
	}

	@Override
	public boolean canGenerateCommand(NodeDefinition newNode) {
		// Palette availability also requires this container's accepts filter.
		return super.canGenerateCommand(newNode) && validateAcceptsFilter(newNode);
	}

	protected boolean validateAcceptsFilter(NodeDefinition newNode) {
		if (newNode == null) {
			// it will be processed later
			return true;
		}
		// Judges the container entity and the candidate definition together.
		return nestedContainerDefinition.getAcceptsFilter().accepts((IMessageFlowNode) nestedContainer.getEntity(), newNode, ModuleManagerNodeDefinitionResolver.get());
	}

	@Override
	protected IFigure getHostFigure() {
		// Children are placed in the content figure rather than the whole container figure, so the
		// host figure must be a NestedContainerFigure.
		return ((NestedContainerFigure) getHost().getFigure()).getContentFigure();
	}

	@Override
	public GraphicalEditPart getHost() {
		return (GraphicalEditPart) super.getHost();
	}

	@Override
	protected int getTopMarginSize() {
		// Fixed top margin handed to the inherited layout calculations.
		return 20;
	}

	public NestedContainerDefinition getNestedContainerDefinition() {
		return nestedContainerDefinition;
	}

	public NestedContainerDecorator getNestedContainer() {
		return nestedContainer;
	}

	public MessageFlowEntityFactoryManager getMessageFlowEntityFactoryManager() {
		return messageFlowEntityFactoryManager;
	}

	@Override
	public MuleConfiguration getMuleConfiguration() {
		return muleConfiguration;
	}
	
	


}
