/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event,
 * switches the editor to show only the source, and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class SourceOnlyHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public SourceOnlyHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.showSourceOnly();
        return null;
    }

}
