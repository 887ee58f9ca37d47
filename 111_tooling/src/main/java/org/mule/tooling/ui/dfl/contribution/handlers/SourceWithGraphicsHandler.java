/*
 * Command handler bound at construction to one DataWeaveEditor; execute ignores the event,
 * switches the editor to source with graphics, and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class SourceWithGraphicsHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public SourceWithGraphicsHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        editor.showSourceWithGraphics();
        return null;
    }

}
