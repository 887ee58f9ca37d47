/*
 * Extends the undo listener contract with an overload that takes a DFL-specific undo event next to
 * the standard one.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.IDocumentUndoListener;

public interface IDocumentUndoListener2 extends IDocumentUndoListener {
    void documentUndoNotification(final DocumentUndoEvent documentUndoEvent);
    void documentUndoNotification(final DFLDocumentUndoEvent documentUndoEvent);
}
