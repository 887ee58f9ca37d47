/*
 * Supplies DFL undo managers whose history size comes from the "undoHistorySize" preference. It
 * falls back to 25 entries when there is no preference store or the key is absent.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;

public class DFLXtextSourceViewerConfiguration extends XtextSourceViewerConfiguration {

    @Override
    public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
        if (fPreferenceStore != null && fPreferenceStore.contains("undoHistorySize")) {
            int undoHistorySize = fPreferenceStore.getInt("undoHistorySize");
            return new DFLTextViewerUndoManager(undoHistorySize);
        } else {
            return new DFLTextViewerUndoManager(25);
        }
    }
}
