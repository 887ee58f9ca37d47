/*
 * Lets a palette item be dropped into a scope that has no lanes yet. Each accepted drop becomes
 * one compound command: it creates the element in a new compartment lane and then adds that lane
 * to the scope's compartment. What is accepted depends on the scope. A choice exception strategy
 * takes only other exception scopes and the reference exception strategy pattern. Other scopes
 * refuse exception-category node definitions, and isAllowsAllExceptInbounds chooses between two
 * rule sets for endpoints, patterns and scopes. When no rule applies, the result is an empty
 * compound command instead of null.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.messageflow.command.AddCompartmentLaneCommand;
import org.mule.tooling.messageflow.command.EndpointCreateCommand;
import org.mule.tooling.messageflow.command.PatternCreateCommand;
import org.mule.tooling.messageflow.command.ScopeCreateCommand;
import org.mule.tooling.model.Category;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class EmptyScopeLayoutEditPolicy extends LayoutEditPolicy {


	@Override
	protected Command getCreateCommand(CreateRequest request) {

		ScopeEditPart scopePart = (ScopeEditPart) getHost();
		ScopeNode scope = scopePart.getEntity();
		// Only an empty scope takes drops here; once a lane exists, returning null gives this
		// policy no part in the drop.
		if (scope.getCompartment().getLanes().size() > 0) {
			return null;
		}

		CompoundCommand command = new CompoundCommand();

		CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
		// The lane and its decorator are built before any rule is checked, so they are simply
		// discarded when the drop is refused.
		CompartmentLaneDecorator decorator = new CompartmentLaneDecorator(lane, scopePart.getCompartmentDecorator()
				.isEditable(), true);
		Object newObject = request.getNewObject();
		// This check comes before the exception-category filter below, because a choice strategy
		// must accept exception items that every other scope refuses.
		if (scopePart.getEntity().getType().equals("http://www.garletia.org/schema/mule/core/choice-exception-strategy")) {
			return handleChoicePart(scopePart, command, lane, decorator, newObject);
		}
		if (newObject instanceof NodeDefinition) {
			NodeDefinition dd = (NodeDefinition) newObject;
			String categoryId = dd.getCategoryId();
			// For any scope other than a choice strategy, a NodeDefinition in the exceptions
			// category is refused here, before the endpoint and pattern rules are checked.
			if (categoryId.equals("org.mule.tooling.ui.modules.core.exceptions")) {
				return null;
			}
		}
		// When true, the scope accepts outbound-capable endpoints, any pattern and any scope. When
		// false, it accepts any endpoint and only patterns outside flow control, and scope
		// definitions add nothing.
		if (scopePart.isAllowsAllExceptInbounds()) {

			if (newObject instanceof EndpointDefinition) {
				EndpointDefinition definition = (EndpointDefinition) newObject;
				// An endpoint that does not support outbound adds no commands, so the method
				// returns an empty compound command.
				if (definition.isSupportsOutbound()) {
					addEndpointCreateCommand(command, decorator, definition);
					addAddCompartmentLaneCommand(scopePart, command, lane);
				}
			} else if (newObject instanceof PatternDefinition) {
				PatternDefinition definition = (PatternDefinition) newObject;
				addPatternCreateCommand(command, decorator, definition);
				addAddCompartmentLaneCommand(scopePart, command, lane);
			} else if (newObject instanceof ScopeDefinition) {
				ScopeDefinition definition = (ScopeDefinition) newObject;
				ScopeCreateCommand patternCommand = new ScopeCreateCommand(decorator, definition, null);
				command.add(patternCommand);
				// The compound command takes the label of its create command, so the undo entry
				// names the created element.
				command.setLabel(patternCommand.getLabel());
				addAddCompartmentLaneCommand(scopePart, command, lane);
			}

		} else {
			if (newObject instanceof EndpointDefinition) {
				EndpointDefinition definition = (EndpointDefinition) newObject;
				addEndpointCreateCommand(command, decorator, definition);
				addAddCompartmentLaneCommand(scopePart, command, lane);
			} else if (newObject instanceof PatternDefinition) {
				PatternDefinition definition = (PatternDefinition) newObject;
				String categoryId = definition.getCategoryId();
				// For example, a flow-control pattern dropped on such a scope adds nothing and
				// leaves the command empty.
				if (!categoryId.equals(Category.FLOW_CONTROL.getCategoryString())) {
					addPatternCreateCommand(command, decorator, definition);
					addAddCompartmentLaneCommand(scopePart, command, lane);
				}

			} 
		}

		// This may be an empty CompoundCommand; GEF's CompoundCommand cannot execute when it is
		// empty, so the drop is still refused.
		return command;
	}

	/**
	 * Accepts any exception-category scope except another choice strategy, and, among patterns,
	 * only the reference exception strategy. For anything else the returned command stays empty.
	 */
	private Command handleChoicePart(ScopeEditPart scopePart, CompoundCommand command, CompartmentLane lane,
			CompartmentLaneDecorator decorator, Object newObject) {
		if (newObject instanceof ScopeDefinition) {
			ScopeDefinition definition = (ScopeDefinition) newObject;
			String categoryId = definition.getCategoryId();
			if (categoryId.equals("org.mule.tooling.ui.modules.core.exceptions") && !definition.getId()
					.equals("http://www.garletia.org/schema/mule/core/choice-exception-strategy")) {
				ScopeCreateCommand endpointCommand = new ScopeCreateCommand(decorator, definition, null);
				command.add(endpointCommand);
				command.setLabel(endpointCommand.getLabel());
				AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(scopePart.getCompartmentDecorator(),
						lane);
				command.add(addLane);
			}
		}
		if (newObject instanceof PatternDefinition) {
			PatternDefinition definition = (PatternDefinition) newObject;
			String categoryId = definition.getCategoryId();
			// Only the reference strategy passes; any other exception-category pattern falls
			// through and leaves the command empty.
			if (categoryId.equals("org.mule.tooling.ui.modules.core.exceptions") && definition.getId()
					.equals("http://www.garletia.org/schema/mule/core/reference-exception-strategy")) {
				PatternCreateCommand endpointCommand = new PatternCreateCommand(decorator, definition, null);
				command.add(endpointCommand);
				command.setLabel(endpointCommand.getLabel());
				AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(scopePart.getCompartmentDecorator(),
						lane);
				command.add(addLane);
			}
		}
		return command;
	}

	private void addPatternCreateCommand(CompoundCommand command, CompartmentLaneDecorator decorator,
			PatternDefinition definition) {
		PatternCreateCommand patternCommand = new PatternCreateCommand(decorator, definition, null);
		command.add(patternCommand);
		command.setLabel(patternCommand.getLabel());
	}

	private void addAddCompartmentLaneCommand(ScopeEditPart scopePart, CompoundCommand command, CompartmentLane lane) {
		// Always added after the create command, so the element is created inside the lane before
		// the lane joins the scope's compartment.
		AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(scopePart.getCompartmentDecorator(), lane);
		command.add(addLane);
	}

	private void addEndpointCreateCommand(CompoundCommand command, CompartmentLaneDecorator decorator,
			EndpointDefinition definition) {
		EndpointCreateCommand endpointCommand = new EndpointCreateCommand(decorator, definition, null, null, null);
		command.add(endpointCommand);
		command.setLabel(endpointCommand.getLabel());
	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// Children of an empty scope get no extra edit policy from this layout.
		return null;
	}

	@Override
	protected Command getMoveChildrenCommand(Request request) {
		// Moving children into the scope is refused; only new elements can be dropped.
		return null;
	}

}
