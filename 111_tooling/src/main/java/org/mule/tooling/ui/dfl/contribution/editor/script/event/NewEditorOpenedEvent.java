/*
 * Bundles a new editor's transformation target, a settable future for its Xtext document and the
 * embedded DFL editor, and passes all three to an INewEditorOpened handler under
 * ON_NEW_EDITOR_OPENED. The future is the same object the event was built with, so the code that
 * sets its value and the handler share it.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import com.google.common.util.concurrent.SettableFuture;

import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class NewEditorOpenedEvent implements IEvent<INewEditorOpened> {

    private ITransformationTarget target;
    private SettableFuture<IXtextDocument> documentRef;
    private DFLEmbeddedEditor editor;

    public NewEditorOpenedEvent(ITransformationTarget target, SettableFuture<IXtextDocument> documentRef, DFLEmbeddedEditor editor) {
        this.target = target;
        this.documentRef = documentRef;
        this.editor = editor;
    }

    public EventType<INewEditorOpened> getAssociatedType() {
        return MessageTransformerEventTypes.ON_NEW_EDITOR_OPENED;
    }

    @Override
    public void dispatch(INewEditorOpened handler) {
        // All three fields go through in constructor order; the handler gets the shared future
        // itself, not its value.
        handler.onNewEditorOpened(target, documentRef, editor);
    }
}
