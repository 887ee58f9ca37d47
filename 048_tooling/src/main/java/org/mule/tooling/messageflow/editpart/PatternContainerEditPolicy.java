/*
 * Container edit policy whose create handling returns a new AddItemToSplitterCommand for any
 * create request, without reading the request.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.messageflow.command.AddItemToSplitterCommand;

public class PatternContainerEditPolicy extends ContainerEditPolicy {
	
	@Override
	protected Command getCreateCommand(CreateRequest request) {	
		return  new AddItemToSplitterCommand();
	}

}
