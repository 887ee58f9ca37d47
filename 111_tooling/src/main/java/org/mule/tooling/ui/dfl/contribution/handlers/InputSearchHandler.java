/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event, moves
 * focus to the editor's input search, and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class InputSearchHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public InputSearchHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.assignFocusToInputSearch();
        return null;
    }

}
