/*
 * Builds a GEF compound command that adds a new top-level sub-flow to a configuration, optionally
 * holding an endpoint node. The constructor saves the configuration decorator, the node definition
 * and the insert position, then calls createSubcommands. That method builds the sub-flow container
 * and endpoint immediately and wraps them in one AddTopLevelFlowCommand, which is the only child
 * the compound command runs. getConfiguration and getEndpointDefinition are overridable hooks, but
 * they are invoked from the constructor, before any subclass fields are assigned.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class InitialSubflowCreateCommand extends CompoundCommand {

	private MuleConfigurationDecorator decorator;
	private NodeDefinition defintion;
	private int insertPosition;

	public InitialSubflowCreateCommand(MuleConfigurationDecorator parent, NodeDefinition definition, int insertPosition) {
		super("Add Endpoint");
		this.decorator = parent;
		this.defintion = definition;
		this.insertPosition = insertPosition;
		// Has to follow the assignments above, since createSubcommands reads decorator and
		// defintion through the getters.
		createSubcommands();
	}

	@Override
	public boolean canExecute() {
		return super.canExecute();
	}

	@Override
	public void execute() {
		super.execute();
	}

	protected void createSubcommands() {
		// The local named definition is the sub-flow container definition, fetched by a fixed
		// identifier and cast; the constructor argument is reached only through
		// getEndpointDefinition.
		ContainerDefinition definition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/sub-flow");

		// The transformer context binds the new model objects to the current project and to the
		// configuration entity under the decorator.
		IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) this.decorator.getEntity());
		Container flow = (Container) MessageFlowFactory.createContainer(context, (MuleConfiguration) this.decorator.getEntity(),
				definition);

		NodeDefinition endpointDefinition = getEndpointDefinition();
		// With no endpoint definition the sub-flow is created empty, and no pattern node is built.
		if (endpointDefinition != null) {
			PatternNode endpoint = MessageFlowFactory.createPatternNode(context, (PatternDefinition) endpointDefinition);

			// The first graphical container definition is treated as the input section, and the
			// endpoint is added via the decorator wrapping that nested container.
			GraphicalContainerDefinition inputContainerDefinition = definition.getGraphicalContainerDefinitions().get(0);
			NestedContainer inputContainer = flow.getNestedContainer(inputContainerDefinition.getId());
			NestedContainerDecorator decorator = (NestedContainerDecorator) MessageFlowFactory.getWrappedEntity(inputContainer);
			decorator.addEntity(endpoint);
		}

		// Nothing touches the configuration until this child executes and inserts the prepared
		// sub-flow at insertPosition.
		AddTopLevelFlowCommand addTopLevel = new AddTopLevelFlowCommand(getConfiguration(), flow, insertPosition);
		add(addTopLevel);
	}

	protected MuleConfigurationDecorator getConfiguration() {
		return this.decorator;
	}

	protected NodeDefinition getEndpointDefinition() {
		return defintion;
	}

}
