/*
 * Turns a finished in-place label edit on a diagram node into an undoable rename, and copies the
 * typed text onto the figure's label while the edit is still open. getDirectEditCommand picks one
 * rename command by node type. For flows, subflows and error handlers it also adds a command that
 * renames references to the node, and both go into one compound command. The model changes only
 * when GEF runs the returned command.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.command.RenameContainerRefNameCommand;
import org.mule.tooling.messageflow.command.RenameEntityCommand;
import org.mule.tooling.messageflow.command.RenameErrorHandlerReferencesCommand;
import org.mule.tooling.messageflow.command.RenameFlowReferencesCommand;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class EntityDirectEditPolicy extends DirectEditPolicy {

	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {
		
		IMessageFlowEntity model = ((EntityDecorator<?>)getHost().getModel()).getEntity();
		String newName = (String) request.getCellEditor().getValue();
		String oldName = ((MessageFlowNode) model).getName();
		// The compound command lets the node rename and the reference rename undo and redo as a
		// single step.
		CompoundCommand applyCommand = new CompoundCommand("Renaming " + oldName);
		
		if (model instanceof MessageFlowNode) {
			String modelType = ((MessageFlowNode)model).getType();
			// When the name is unchanged nothing is added, so an empty compound command is
			// returned.
			if (!((MessageFlowNode) model).getName().equals(newName)) {
				
				// Nodes whose type is one of these two schema URIs are renamed through
				// RenameContainerRefNameCommand. Every other node uses RenameEntityCommand.
				if (modelType.equals("http://www.garletia.org/schema/mule/core/flow-ref") || modelType.equals("http://www.garletia.org/schema/mule/batch/execute")) {
					applyCommand.add(new RenameContainerRefNameCommand((MessageFlowNode)model, newName));
				}
				else {
					applyCommand.add(new RenameEntityCommand((MessageFlowNode) model, newName));
				}
				
				// The reference commands get both names because they must find uses of oldName.
				// oldName was read before any command runs, so it still holds the name from before
				// the rename.
				if (ModelUtils.isFlowOrSubflow(model))
					applyCommand.add(new RenameFlowReferencesCommand((MessageFlowNode) model, oldName, newName));
				else if (ModelUtils.isErrorHandler(model))
					applyCommand.add(new RenameErrorHandlerReferencesCommand((MessageFlowNode) model, oldName, newName));
				
			}
		}
		return applyCommand;
	}
	
	
	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
		String value = (String) request.getCellEditor().getValue();
		EntityFigure figure = (EntityFigure) getHostFigure();
		// Figures without a label get no live preview.
		if (figure.hasLabel())
			figure.updateLabel(value);
		
	}
	
	

}
