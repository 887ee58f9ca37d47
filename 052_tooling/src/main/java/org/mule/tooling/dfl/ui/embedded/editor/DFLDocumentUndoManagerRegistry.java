package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;

/**
 * The undo manager of a DataWeave document, shared by the viewers showing it: the platform's registry holds it, and a
 * document that has none yet is connected on first request.
 */
public class DFLDocumentUndoManagerRegistry {

    public static synchronized IDocumentUndoManager getDocumentUndoManager(IDocument document) {
        IDocumentUndoManager manager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
        if (manager == null) {
            DocumentUndoManagerRegistry.connect(document);
            manager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
        }
        return manager;
    }
}
