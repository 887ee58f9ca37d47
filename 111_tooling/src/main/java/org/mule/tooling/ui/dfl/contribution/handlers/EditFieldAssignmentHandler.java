/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event, asks
 * that editor to edit the field assignment, and returns null as the command result.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class EditFieldAssignmentHandler extends AbstractHandler {

    public static String COMMAND_ID = "org.mule.tooling.ui.dfl.contribution.commands.editFieldAssignmentCommand";

    private DataWeaveEditor editor;

    public EditFieldAssignmentHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.editFieldAssignment();
        return null;
    }

}
