/*
 * Command handler bound at construction to one DataWeaveEditor; execute runs the action the editor
 * returns for redo and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class RedoHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public RedoHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.getRedoAction().run();
        return null;
    }

}
