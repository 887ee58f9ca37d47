/*
 * Visits a node definition and, for endpoint, pattern and container definitions, appends a
 * matching create command aimed at the lane decorator to the caller's compound command. It also
 * copies that command's label onto the compound command and records that something was added. Only
 * these three visit methods add commands in this class. The caller supplies the command, the lane,
 * the host and the lane's parent, and checks didAddCommand after visiting.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.messageflow.command.ContainerCreateCommand;
import org.mule.tooling.messageflow.command.EndpointCreateCommand;
import org.mule.tooling.messageflow.command.PatternCreateCommand;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.PatternDefinition;

public class AddCreateCommandsVisitor extends NodeDefinitionVisitorAdapter {

	/**
	 * Owned by the caller; the visitor only appends to it and relabels it.
	 */
	private CompoundCommand command;
	private CompartmentLaneDecorator<?> compartmentLaneDecorator;

	/**
	 * Stays true once any visit adds a command; it is never reset, so each visitor instance serves
	 * one visit.
	 */
	protected boolean added = false;
	private EditPart host;
	/**
	 * Passed on only to the endpoint command; the pattern and container commands do not receive
	 * it.
	 */
	private EditPart compartmentLaneParent;

	AddCreateCommandsVisitor(CompoundCommand command, CompartmentLaneDecorator<?> compartmentLaneDecorator, EditPart host, EditPart compartmentLaneParent) {
		this.command = command;
		this.compartmentLaneDecorator = compartmentLaneDecorator;
		this.host = host;
		this.compartmentLaneParent = compartmentLaneParent;
	}

	/**
	 * Lets the caller tell a handled definition from one that produced no command.
	 */
	public boolean didAddCommand() {
		return added;
	}

	public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
		EndpointCreateCommand endpointCommand = new EndpointCreateCommand(getMuleConfigurationDecorator(), compartmentLaneDecorator, endpointDefinition, null, null, compartmentLaneParent);
		command.add(endpointCommand);
		// The compound's label follows the most recently added command.
		command.setLabel(endpointCommand.getLabel());
		added = true;
	}

	public void visitPatternDefinition(PatternDefinition patternDefinition) {
		// The casts narrow the decorator's type parameter without a runtime check.
		PatternCreateCommand patternCommand = new PatternCreateCommand(getMuleConfigurationDecorator(), (CompartmentLaneDecorator<? extends CompartmentLane>) compartmentLaneDecorator, patternDefinition, null);
		command.add(patternCommand);
		command.setLabel(patternCommand.getLabel());
		added = true;
	}

	public void visitContainerDefinition(ContainerDefinition containerDefinition) {
		ContainerCreateCommand containerCreateCommand = new ContainerCreateCommand(getMuleConfigurationDecorator(), (CompartmentLaneDecorator<? extends CompartmentLane>) compartmentLaneDecorator, containerDefinition, null);
		command.add(containerCreateCommand);
		command.setLabel(containerCreateCommand.getLabel());
		added = true;
	}

	/**
	 * Requires the host to be an EntityEditPart, and builds a new decorator on each visit.
	 */
	private MuleConfigurationDecorator getMuleConfigurationDecorator() {
		MuleConfiguration muleConfiguration = ((EntityEditPart<?>) host).getMuleConfiguration();
		return new MuleConfigurationDecorator(muleConfiguration);
	}

}
