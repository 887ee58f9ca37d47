/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event, moves
 * focus to the editor's output search, and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class OutputSearchHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public OutputSearchHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.assignFocusToOutputSearch();
        return null;
    }

}
