/*
 * Layout policy for pattern templates: every create request becomes a
 * PatternTemplateNodeCreateCommand, and children get a selection policy with a shared light
 * highlight color.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.command.PatternTemplateNodeCreateCommand;

public class PatternTemplateEditPolicy extends LayoutEditPolicy {

	/**
	 * A single static color shared by all child selection policies of this type.
	 */
	public static Color SELECTION_COLOR = new Color(null, 240, 240, 255);

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		return new PatternTemplateNodeCreateCommand();
	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		return new MuleSelectionEditPolicy(SELECTION_COLOR);
	}

	@Override
	protected Command getMoveChildrenCommand(Request request) {
		// A null command means GEF offers no move for children inside a template.
		return null;
	}

}
