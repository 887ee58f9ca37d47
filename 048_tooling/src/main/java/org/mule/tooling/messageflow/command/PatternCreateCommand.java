/*
 * Creates a pattern node, or a splitter node when the pattern causes a split, and adds it to a
 * compartment lane. The node is built through the message-flow factory, with a transformer context
 * for the current project and the configuration behind the given decorator.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.PatternDefinition;

public class PatternCreateCommand extends NodeCreateCommand {

	private MuleConfigurationDecorator muleConfigurationDecorator;

	public PatternCreateCommand(
			MuleConfigurationDecorator muleConfigurationDecorator,
			CompartmentLaneDecorator<? extends CompartmentLane> lane,
			PatternDefinition pattern, IMessageFlowEntity addBefore) {

		super(lane, pattern, addBefore);
		this.muleConfigurationDecorator = muleConfigurationDecorator;
	}

	@Override
	public void execute() {
		// The decorator's entity is cast to MuleConfiguration, so it must wrap a configuration.
		IFlowTransformerContext context = NewFlowTransformerContext.create(
				MuleCorePlugin.getDesignContext().getMuleProject(),
				(MuleConfiguration) muleConfigurationDecorator.getEntity());
		IMessageFlowNode messageFlowNode;
		if (getPatternDefinition().isCausesSplit()) {
			messageFlowNode = MessageFlowFactory.createSplitterNode(context,
					getPatternDefinition());
		} else {
			messageFlowNode = MessageFlowFactory.createPatternNode(context,
					getPatternDefinition());
		}
		// A factory node is built on every execute but is used only when none was created yet, so
		// repeated executes reuse the first node instance.
		addCreatedNode(getCreated() == null ? messageFlowNode : getCreated());
		super.execute();
	}

	protected PatternDefinition getPatternDefinition() {
		// The constructor only accepts a PatternDefinition, so this cast holds for the stored
		// definition.
		return (PatternDefinition) getNodeDefinition();
	}

}
