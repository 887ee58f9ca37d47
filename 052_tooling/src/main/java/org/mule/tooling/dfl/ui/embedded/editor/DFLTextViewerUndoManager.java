package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.TextViewerUndoManager;

/**
 * Undo of an embedded DataWeave viewer, keeping the given number of edits; the document's undo manager is the one
 * DFLDocumentUndoManagerRegistry hands out, so the editor's undo and redo actions follow the same history.
 */
public class DFLTextViewerUndoManager extends TextViewerUndoManager {

    public DFLTextViewerUndoManager(int undoLevel) {
        super(undoLevel);
    }

    /**
     * Starts one undo step that takes every change until endCrossCompoundChange, the edits of a graphical mapping
     * (several text changes) undone together.
     */
    public void beginCrossCompoundChange() {
        beginCompoundChange();
    }

    public void endCrossCompoundChange() {
        endCompoundChange();
    }
}
