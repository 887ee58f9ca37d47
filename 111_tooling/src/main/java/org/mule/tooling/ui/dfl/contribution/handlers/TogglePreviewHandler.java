/*
 * Command handler bound at construction to one DataWeaveEditor that toggles its preview and
 * announces the toggle on the editor's event bus.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TogglePreviewByShortcutEvent;

public class TogglePreviewHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public TogglePreviewHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // The toggle comes before the event, so listeners of TogglePreviewByShortcutEvent run
        // after the preview state has already changed; the event carries the editor's current
        // target.
        editor.togglePreview();
        editor.getContext().getEventBus().fireEvent(new TogglePreviewByShortcutEvent(editor.getCurrentTarget()));
        return null;
    }

}
