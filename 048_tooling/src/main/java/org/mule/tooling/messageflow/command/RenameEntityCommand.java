/*
 * Undoable GEF command that sets a message-flow node's name, and on undo puts back the name
 * captured before the change.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class RenameEntityCommand extends Command {
	private String oldName;
	private String newName;
	private IMessageFlowNode model;

	public RenameEntityCommand(IMessageFlowNode model, String newName) {
		this.model = model;
		// This constructor captures the current name at construction as the undo value.
		this.oldName = model.getName();
		this.newName = newName;
	}

	public RenameEntityCommand(IMessageFlowNode model, String oldName, String newName) {
		this.model = model;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public boolean canExecute() {
		// The model field is typed as IMessageFlowNode, so this is false only when model is null.
		return model instanceof IMessageFlowNode;
	}

	@Override
	public void execute() {
		model.setName(newName);
	}

	@Override
	public void undo() {
		model.setName(oldName);
	}

	protected IMessageFlowNode getModel() {
		return model;
	}

	protected String getNewName() {
		return newName;
	}

	protected String getOldName() {
		return oldName;
	}
}
