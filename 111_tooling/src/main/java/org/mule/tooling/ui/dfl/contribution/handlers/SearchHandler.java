/*
 * Command handler bound at construction to one DataWeaveEditor; execute forwards to the FIND
 * action of the editor's current embedded DataWeave text editor and returns null.
 */
package org.mule.tooling.ui.dfl.contribution.handlers;

import java.util.Optional;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;

public class SearchHandler extends AbstractHandler {

    private DataWeaveEditor editor;

    public SearchHandler(DataWeaveEditor editor) {
        this.editor = editor;
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // Nothing happens when the editor has no current embedded editor, or when that embedded
        // editor has no FIND action registered; the command still returns null.
        DFLEmbeddedEditor currentEditor = editor.getCurrentEditor();
        if (currentEditor != null) {
            DFLEmbeddedEditor dflCurrentEmbeddedEditor = (DFLEmbeddedEditor) currentEditor;
            Optional<IAction> findAction = dflCurrentEmbeddedEditor.getAction(ITextEditorActionConstants.FIND);
            if (findAction.isPresent()) findAction.get().run();
        }
        return null;
    }

}
