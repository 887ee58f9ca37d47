/*
 * Makes an Xtext embedded editor use DFL-specific actions for its source viewer instead of the
 * default set.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorActions;

public class DFLEmbeddedEditorActionsFactory extends EmbeddedEditorActions.Factory {

    protected EmbeddedEditorActions createActions(final ISourceViewer viewer) {
        // Passes the workbench field inherited from the base factory.
        return new DFLEmbeddedEditorActions(viewer, workbench);
    }
}
