/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event, asks
 * that editor to remove the field assignment, and returns null as the command result.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class RemoveFieldAssignmentHandler extends AbstractHandler {

    public static String COMMAND_ID = "org.mule.tooling.ui.dfl.contribution.commands.removeFieldAssignmentCommand";

    private DataWeaveEditor editor;

    public RemoveFieldAssignmentHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.removeFieldAssignment();
        return null;
    }

}
