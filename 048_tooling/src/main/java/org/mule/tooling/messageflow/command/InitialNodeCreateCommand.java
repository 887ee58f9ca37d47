/*
 * Builds a compound command that creates a new top-level flow holding an already-built node in one
 * chosen nested container. The constructor records its arguments and calls createSubcommands at
 * once. That method creates the flow, places the node in the nested container selected by the
 * FlowNestedContainerPos, and queues an AddTopLevelFlowCommand. execute runs that child and then
 * fires a created event for the node, so listeners hear about it only after the flow has been
 * added to the configuration.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.FlowNestedContainerPos;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;

/**
 * Command to create a flow with a node in the given nested container
 * 
 * 
 */
public class InitialNodeCreateCommand extends CompoundCommand {

	private MuleConfigurationDecorator decorator;
	private int insertPosition;
	private IMessageFlowNode node;
	private FlowNestedContainerPos nestedContainerPos;

	public InitialNodeCreateCommand(MuleConfigurationDecorator parent, IMessageFlowNode node, int insertPosition, FlowNestedContainerPos nestedContainer) {
		// The label calls node.getName(), so node must be non-null before anything else in the
		// constructor runs.
		super("Add " + node.getName());
		this.decorator = parent;
		this.insertPosition = insertPosition;
		this.node = node;
		this.nestedContainerPos = nestedContainer;
		// Runs last so that decorator, node, position and nestedContainerPos are all set before
		// the flow is built.
		createSubcommands();
	}

	protected void createSubcommands() {
		ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");

		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) this.decorator.getEntity());
		Container flow = (Container) MessageFlowFactory.createContainer(context, (MuleConfiguration) this.decorator.getEntity(),
				definition);

		// The value from nestedContainerPos.get() is used directly as a list index into the flow
		// definition's graphical containers, so the position enum and the definition's container
		// order must agree.
		GraphicalContainerDefinition containerDefinition = definition.getGraphicalContainerDefinitions().get(nestedContainerPos.get());
		NestedContainer nestedContainer = flow.getNestedContainer(containerDefinition.getId());
		NestedContainerDecorator decorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity(nestedContainer);
		// The node is added while the flow is still detached, as part of building the flow rather
		// than as a separate child command.
		decorator.addEntity(node);

		AddTopLevelFlowCommand addTopLevel = new AddTopLevelFlowCommand(getConfiguration(), flow, insertPosition);
		add(addTopLevel);
	}

	@Override
	public void execute() {
		super.execute();
		// Fired after super.execute so the event refers to a node whose flow is already in the
		// configuration; undo fires no matching event.
		MessageFlowUtils.fireCreatedEvent(node);
	}

	protected MuleConfigurationDecorator getConfiguration() {
		return this.decorator;
	}

}
