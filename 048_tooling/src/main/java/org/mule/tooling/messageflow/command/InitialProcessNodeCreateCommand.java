/*
 * Presets InitialNodeCreateCommand with FlowNestedContainerPos.PROCESS, so the new flow starts
 * with the given node inside its process nested container.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.FlowNestedContainerPos;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

/**
 * Command to create a flow with a process element
 * 
 * 
 */
public class InitialProcessNodeCreateCommand extends InitialNodeCreateCommand {

	public InitialProcessNodeCreateCommand(MuleConfigurationDecorator parent, IMessageFlowNode node, int insertPosition) {
		super(parent, node, insertPosition, FlowNestedContainerPos.PROCESS);
	}

}
