/*
 * Layout policy for placeholder parts. A create request becomes an
 * ElementPlaceholderNodeCreateCommand that puts the requested node definition into the host's
 * placeholder. Each child is highlighted with one shared selection colour, and move requests are
 * refused by returning null.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.command.ElementPlaceholderNodeCreateCommand;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.module.NodeDefinition;

public class ElementPlaceholderEditPolicy extends LayoutEditPolicy {

	/**
	 * A single static colour shared by every child selection policy that this class creates.
	 */
	public static Color SELECTION_COLOR = new Color(null, 240, 240, 255);

	protected Command getCreateCommand(CreateRequest request) {

		ElementPlaceholderEditPart msPart = (ElementPlaceholderEditPart) getHost();
		ElementPlaceholder emNode = msPart.getEntity();
		
		// Assumes the creation factory supplies a NodeDefinition; any other new object throws
		// ClassCastException.
		NodeDefinition nodeDef = (NodeDefinition) request.getNewObject();

		return new ElementPlaceholderNodeCreateCommand(getHost().getViewer(), emNode, nodeDef);

	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		return new MuleSelectionEditPolicy(SELECTION_COLOR);
	}

	@Override
	protected Command getMoveChildrenCommand(Request request) {
		return null;
	}

}
