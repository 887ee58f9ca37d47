/*
 * An undo action that works on the text viewer of the DataWeave editor's current sub-editor. It is
 * enabled only when that viewer's undo manager has something to undo, and after undoing it
 * refreshes the DataWeave editor.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.ui.widgets.action.DisposableAction;

public class UndoAction extends DisposableAction {

	private DataWeaveEditor editor;

	public UndoAction(DataWeaveEditor editor) {
		super("Undo", PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
		// Uses the workbench's standard undo id, so the action can serve as the handler for the
		// global undo command.
		setId(ActionFactory.UNDO.getId());
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));		
		this.editor= editor;
	}

	@Override
	public boolean isEnabled() {
		boolean undoable = false;
		// With no editor or no current sub-editor the action reports disabled rather than failing.
		if (this.editor != null && this.editor.getCurrentEditor() != null) {
			undoable = this.editor.getCurrentEditor().getViewer().getUndoManager().undoable();
		}
		return undoable;
	}

	@Override
	public void run() {
		DataWeaveEditor messageTransformerEditor = this.editor;
		if (messageTransformerEditor != null) {
			messageTransformerEditor.getCurrentEditor().getViewer().doOperation(ITextOperationTarget.UNDO);
			// The refresh follows the undo, so the editor state is rebuilt from the text as it is
			// after the undo.
			messageTransformerEditor.refresh();
		}
	}
}
