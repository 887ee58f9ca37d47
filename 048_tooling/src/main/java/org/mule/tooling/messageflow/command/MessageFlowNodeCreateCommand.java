/*
 * Inserts an already-built message-flow node into a compartment lane, instead of building one from
 * a definition. The constructor stores the node first and then walks its structure with a visitor.
 * A container leads to its nested containers, and a splitter leads to its compartment's lanes.
 * Each of these ends by handing a list of lane entries to a per-list helper. On execute, the node
 * is placed in the lane, and then the inherited steps run, ending with the creation event.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;

import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.model.module.NodeDefinition;

public class MessageFlowNodeCreateCommand extends NodeCreateCommand {

	public MessageFlowNodeCreateCommand(
			CompartmentLaneDecorator<? extends CompartmentLane> lane,
			IMessageFlowNode created,
			NodeDefinition definition, IMessageFlowEntity addBefore) {
		// The superclass only records the lane, definition and insertion point, so the node must
		// be set before the visitor in createSubCommands reads it through getCreated.
		super(lane, definition, addBefore);
		setCreated(created);
		createSubCommands();
	}

	@Override
	public boolean canExecute() {
		// This overrides the inherited first-element-only check on addBefore, so this command is
		// always executable.
		return true;
	}

	private void createSubCommands() {
		IMessageFlowNode created = getCreated();
		created.accept(new MessageFlowEntityVisitorAdapter() {
			@Override
			public void visitContainer(Container container) {
				// A container holds no lane entries directly, so the visitor re-enters through
				// each nested container.
				List<NestedContainer> nestedContainers = container
						.getNestedContainers();
				for (NestedContainer nestedContainer : nestedContainers) {
					nestedContainer.accept(this);
				}
			}

			@Override
			public void visitNestedContainer(NestedContainer nestedContainer) {
				List<IMessageFlowEntity> compartmentLaneEntries = nestedContainer
						.getCompartmentLaneEntries();
				createCommands(compartmentLaneEntries);
			}

			private void createCommands(
					List<IMessageFlowEntity> compartmentLaneEntries) {
			}

			@Override
			public void visitCompartment(Compartment compartment) {
				List<CompartmentLane> lanes = compartment.getLanes();
				for (CompartmentLane compartmentLane : lanes) {
					compartmentLane.accept(this);
				}
			}

			@Override
			public void visitSplitterNode(SplitterNode splitterNode) {
				// The splitter goes through its compartment, whose visit then iterates every lane,
				// so splitter entries are reached two levels down.
				splitterNode.getCompartment().accept(this);
			}

			@Override
			public void visitCompartmentLane(CompartmentLane lane) {
				List<IMessageFlowEntity> compartmentLaneEntries = lane
						.getCompartmentLaneEntries();
				createCommands(compartmentLaneEntries);
			}

		});

	}

	@Override
	public void execute() {
		// The node must already be in the lane before the inherited execute fires the created
		// event for it.
		addCreatedNode(getCreated());
		super.execute();
	}

}
