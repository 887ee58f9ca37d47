/*
 * Presets InitialNodeCreateCommand with FlowNestedContainerPos.INPUT, so the new flow starts with
 * the given node inside its input nested container.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.FlowNestedContainerPos;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

/**
 * Command to create a flow with an input node
 * 
 * 
 */
public class InitialInputNodeCreateCommand extends InitialNodeCreateCommand {

	public InitialInputNodeCreateCommand(MuleConfigurationDecorator parent, IMessageFlowNode node, int insertPosition) {
		super(parent, node, insertPosition, FlowNestedContainerPos.INPUT);
	}

}
