/*
 * Handler contract for ON_NEW_EDITOR_OPENED, receiving the target, a future for its Xtext document
 * and the embedded editor.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import com.google.common.util.concurrent.SettableFuture;

import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface INewEditorOpened extends IEventHandler {

    /**
     * documentRef is a Guava SettableFuture, so a handler should not assume it is already done;
     * calling get on it blocks until a value is set.
     */
    void onNewEditorOpened(ITransformationTarget target, SettableFuture<IXtextDocument> documentRef, DFLEmbeddedEditor embeddedEditor);

}
