/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event, calls
 * the editor's applyFunctionToField, and returns null as the command result.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class OpenFunctionBrowserHandler extends AbstractHandler {

    public static String COMMAND_ID = "org.mule.tooling.ui.dfl.contribution.commands.openFunctionBrowserCommand";

    private DataWeaveEditor editor;

    public OpenFunctionBrowserHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.applyFunctionToField();
        return null;
    }

}
