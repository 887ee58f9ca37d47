package org.mule.tooling.messageflow.command;

import org.mule.tooling.model.messageflow.FlowNestedContainerPos;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.EndpointDefinition;

/**
 * Places an endpoint node in the INPUT nested container of a new flow.
 */
public class InitialEndpointCreateCommand extends InitialNodeCreateCommand {

	private EndpointDefinition endpoint;

	/**
	 * Command to create an endpoint in the input container of a new flow. It
	 * can only be executed if the endpoint supports inbound.
	 */
	public InitialEndpointCreateCommand(MuleConfigurationDecorator parent,
			MessageFlowNode createdNode, EndpointDefinition endpoint,
			int insertPosition) {
		super(parent, createdNode, insertPosition,
				FlowNestedContainerPos.INPUT);
		this.endpoint = endpoint;
	}

	@Override
	public boolean canExecute() {
		// Checked before the subcommands, so an endpoint without inbound support can never be
		// added. The endpoint must not be null.
		if (!endpoint.isSupportsInbound()) {
			return false;
		}
		return super.canExecute();
	}

}
