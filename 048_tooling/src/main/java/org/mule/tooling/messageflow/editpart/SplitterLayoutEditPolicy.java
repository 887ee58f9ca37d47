/*
 * Layout policy for the splitter edit part; it turns drag, copy and palette requests into
 * commands. Dropping a node from another container reparents it into the splitter's compartment.
 * Copying clones each dragged node and gives consecutive indexes. Creating from the palette adds
 * the node to the compartment's empty lane, or to a new lane that is also added. Each path rejects
 * exception-strategy definitions (raise-error excepted) and definitions whose accepted-by filter
 * refuses the splitter. Returning null tells GEF the request is not allowed, and moving children
 * within the splitter always returns null.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.FlowLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.AddCompartmentLaneCommand;
import org.mule.tooling.messageflow.command.CloneEntityToFlowControlCommand;
import org.mule.tooling.messageflow.command.MoveEntityCommand;
import org.mule.tooling.messageflow.command.ReparentEntityToSplitterCommand;
import org.mule.tooling.messageflow.command.TransactionalCompoundCommand;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

public class SplitterLayoutEditPolicy extends FlowLayoutEditPolicy {

	/**
	 * Definition id that isExceptionStrategyCategory exempts, so raise-error can be dropped into a
	 * splitter.
	 */
	private static final String RAISE_ERROR_DEFINITION_ID = "http://www.garletia.org/schema/mule/core/raise-error";

	@Override
	protected Command createAddCommand(EditPart child, EditPart after) {
		EntityDecorator<?> parentDecorator = (EntityDecorator<?>) child.getParent().getModel();
		// Null when the child already sits directly in this host, or when it is a flow or subflow.
		if (getHost().getModel() == parentDecorator || MessageFlowUtils.isFlowOrSubflowEditPart(child)) {
			return null;
		}
		
		IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();
		// Only children whose current parent model is a ContainerOfMovableEntities can be
		// reparented; anything else returns null.
		if (parentDecorator instanceof ContainerOfMovableEntities) {
			ContainerOfMovableEntities oldContainer = (ContainerOfMovableEntities) parentDecorator;
			// Unknown nodes and comments skip the exception check, so the cast to MessageFlowNode
			// only applies to regular nodes.
			if (!ModelUtils.isUnknownNode(messageFlowEntity) && !ModelUtils.isComment(messageFlowEntity)
					&& isException((MessageFlowNode) messageFlowEntity)) {
				return null;
			}
			NodeDefinition childDefinition = MessageFlowUtils.getDefinition(messageFlowEntity);
			// Comments skip the accepted-by filter.
			if (!ModelUtils.isComment(messageFlowEntity) && !canGenerateCommand(childDefinition)) {
				return null;
			}

			SplitterEditPart host = (SplitterEditPart) getHost();
			ReparentEntityToSplitterCommand cmd = new ReparentEntityToSplitterCommand(host.getCompartment(),
					messageFlowEntity, getSplitterEditPart().getMuleConfiguration(), getSplitterEditPart());

			// The child's parent is its lane and the lane's parent is the compartment, so this is
			// the compartment the entity is leaving.
			EditPart compartmentEditPart = child.getParent().getParent();
			cmd.setOldCompartment(compartmentEditPart.getModel());

			// Flags that the source compartment belongs to a splitter.
			if (compartmentEditPart.getParent() != null && compartmentEditPart.getParent() instanceof SplitterEditPart)
				cmd.setSplitter(true);
			
			cmd.setOldContainer(oldContainer);
			cmd.setRootEditPart(getHost().getParent().getRoot());

			if (!cmd.canExecute())
				System.out.println("cannot execute");
			return cmd;
		}
		return null;
	}
	
	/**
	 * Asks the child definition's accepted-by filter whether it accepts this splitter node and its
	 * definition. The check uses the module manager resolver.
	 */
	protected boolean canGenerateCommand(NodeDefinition childDefinition) {
		SplitterNode hostEntity = getSplitterEditPart().getEntity();
		NodeDefinition scopeDefinition = MessageFlowUtils.getDefinition(hostEntity);
		if (!childDefinition.getAcceptedByFilter().accepts(hostEntity, scopeDefinition,
				ModuleManagerNodeDefinitionResolver.get())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Makes one clone command per dragged edit part.
	 */
	protected Command getCloneCommand(ChangeBoundsRequest req) {
		ChangeBoundsRequest request = req;
		List<?> editParts = request.getEditParts();
		TransactionalCompoundCommand command = new TransactionalCompoundCommand();
		for (int i = 0; i < editParts.size(); i++) {
			EditPart child = (EditPart) editParts.get(i);
			command.add(createCloneCommand(child));
			// With several parts, indexes are renumbered after every add so the clones land one
			// after another.
			if (editParts.size() > 1)
				adjustIndexes(command);
		}

		return command.unwrap();
	}
	
	private Command createCloneCommand(EditPart child) {
		if (MessageFlowUtils.isFlowOrSubflowEditPart(child)) {
			return null;
		}
		IMessageFlowEntity messageFlowEntity = ((EntityDecorator<?>) child.getModel()).getEntity();

		// Unknown nodes bypass the exception check; other nodes are cloned only when they are not
		// exception strategies and pass the filter.
		if (messageFlowEntity instanceof UnknownNode || !isException((MessageFlowNode) messageFlowEntity)) {
			NodeDefinition childDefinition = MessageFlowUtils.getDefinition(messageFlowEntity);
			if (!canGenerateCommand(childDefinition)) {
				return null;
			}

			ContainerOfMovableEntities model = (ContainerOfMovableEntities) getHost().getModel();
			CloneEntityVisitor cloneEntityVisitor = new CloneEntityVisitor(model,
					getSplitterEditPart().getMuleConfiguration(),
					MuleCorePlugin.getDesignContext().getMuleProject());
			CloneEntityToFlowControlCommand cmd = new CloneEntityToFlowControlCommand(getSplitterEditPart(),
					((SplitterEditPart) getHost()).getCompartment(), getHost().getParent(), messageFlowEntity,
					cloneEntityVisitor);
			return cmd;
		}
		return null;
	}

	/**
	 * Each command after the first gets the previous index plus one. Example: a first index of 4
	 * gives 5, then 6. Every command in the list must be a MoveEntityCommand.
	 */
	private void adjustIndexes(CompoundCommand compoundCommand) {
		List<? extends Command> commands = compoundCommand.getCommands();
		for (int i = 1; i < commands.size(); i++) {
			MoveEntityCommand addCommand = (MoveEntityCommand) commands.get(i);
			addCommand.setIndex(((MoveEntityCommand) commands.get(i - 1)).getIndex() + 1);
		}
	}

	private boolean isException(MessageFlowNode mn) {
		NodeDefinition definition = mn.getDefinition();
		return isExceptionStrategyCategory(definition);
	}

	/**
	 * The lane is chosen first. The compartment's empty lane is reused when it has a registered
	 * edit part; otherwise a new lane is made, and AddCompartmentLaneCommand is appended after the
	 * create commands. The request must carry a NodeDefinition that is not an exception strategy
	 * and passes the splitter's filter.
	 */
	@Override
	protected Command getCreateCommand(CreateRequest request) {
		SplitterNode splitterNode = (SplitterNode) getSplitterEditPart().getEntity();
		CompartmentDecorator compartment = (CompartmentDecorator) getSplitterEditPart().getCompartment();
		boolean reusingEmptyLane = true;
		CompartmentLane emptyLane;
		CompartmentLaneDecorator<CompartmentLane> laneDecorator;
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), getSplitterEditPart().getMuleConfiguration());
		context.getEntityStack().push(splitterNode);
		emptyLane = compartment.getEmptyLane();
		if (emptyLane == null) {
			reusingEmptyLane = false;
			context.getEntityStack().push(getSplitterNode());
			emptyLane = MessageFlowFactory.createCompartmentLane(context);
			laneDecorator = new CompartmentLaneDecorator<CompartmentLane>(emptyLane, true);
		} else {
			EntityEditPart<?> emptyLanePart = MessageFlowEditor
					.findEditPartInRegistry(getSplitterEditPart().getViewer(), emptyLane);
			// An empty lane that has no edit part yet is not reused; a new lane and decorator take
			// its place.
			if (emptyLanePart != null) {
				laneDecorator = (CompartmentLaneDecorator<CompartmentLane>) emptyLanePart.getEntityDecorator();
			} else {
				reusingEmptyLane = false;
				emptyLane = MessageFlowFactory.createCompartmentLane(context);
				laneDecorator = new CompartmentLaneDecorator<CompartmentLane>(emptyLane, true);
			}
		}

		EntityEditPart<?> compEditPart = MessageFlowEditor
				.findEditPartInRegistry(getSplitterEditPart().getViewer(), compartment.getEntity());
		Object newObject = request.getNewObject();
		if (!(newObject instanceof NodeDefinition)) {
			return null;
		}
		NodeDefinition nodeDefinition = (NodeDefinition) newObject;
		if (isExceptionStrategyCategory(nodeDefinition)) {
			return null;
		}
		if (!canGenerateCommand(nodeDefinition)) {
			return null;
		}
		// Runs before the visitor, so it happens even if no command is added and null is returned.
		MessageFlowFactory.configureNextCompartmentLane((Compartment) compartment.getEntity());
		CompoundCommand command = new CompoundCommand();
		AddCreateCommandsVisitor addCreateCommandsVisitor = new AddCreateCommandsVisitor(command, laneDecorator,
				getHost(), compEditPart);
		// The visitor fills the compound command; if it adds nothing, the request is refused.
		nodeDefinition.accept(addCreateCommandsVisitor);
		if (!addCreateCommandsVisitor.didAddCommand()) {
			return null;
		}

		// A new lane must be added to the compartment along with the node placed into it.
		if (!reusingEmptyLane) {
			command.add(new AddCompartmentLaneCommand(compartment, emptyLane));
		}
		return command;
	}

	/**
	 * A node definition in the exceptions category counts as an exception
	 * strategy, unless it is the raise-error element, which is allowed to be
	 * added in the middle of the flow.
	 */
	protected boolean isExceptionStrategyCategory(NodeDefinition nodeDefinition) {
		if (nodeDefinition.getCategoryId().equals(Category.EXCEPTIONS.getCategoryString())
				&& !nodeDefinition.getId().equals(RAISE_ERROR_DEFINITION_ID)) {
			return true;
		}
		return false;
	}

	/**
	 * Every child of the splitter gets a MuleSelectionEditPolicy.
	 */
	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		return new MuleSelectionEditPolicy();
	}

	protected SplitterEditPart getSplitterEditPart() {
		return (SplitterEditPart) getHost();
	}

	protected SplitterNode getSplitterNode() {
		return (SplitterNode) getSplitterEditPart().getEntity();
	}

	/**
	 * Returning null disables reordering children inside the splitter.
	 */
	@Override
	protected Command createMoveChildCommand(EditPart child, EditPart after) {
		return null;
	}

}
