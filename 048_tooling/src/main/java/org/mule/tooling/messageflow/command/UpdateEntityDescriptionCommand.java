/*
 * Undoable command that sets a node's description to a new value and restores the old one on undo.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.IMessageFlowNode;

public class UpdateEntityDescriptionCommand extends Command {

    private String oldDescription;
    private String newDescription;
    private IMessageFlowNode model;

    /**
     * The old description is supplied by the caller rather than read from the model, so undo
     * restores whatever value was passed in.
     */
    public UpdateEntityDescriptionCommand(IMessageFlowNode model, String oldDescription, String newDescription) {
        this.oldDescription = oldDescription;
        this.newDescription = newDescription;
        this.model = model;
    }


    @Override
    public void execute() {
        model.setDescription(newDescription);
    }

    @Override
    public void undo() {
        model.setDescription(oldDescription);
    }
}
