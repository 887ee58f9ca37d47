/*
 * Redo command for the DataWeave editor that delegates to the undo manager of whichever inner
 * editor is current. isEnabled asks that undo manager whether a redo is available. run performs
 * the redo through the viewer's text operation and then refreshes the outer editor.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.ui.widgets.action.DisposableAction;

public class RedoAction extends DisposableAction {
	private DataWeaveEditor editor;

	public RedoAction(DataWeaveEditor editor) {
		super("Redo", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
		setId(ActionFactory.REDO.getId());
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
		this.editor = editor;
	}

	@Override
	public boolean isEnabled() {
		boolean redoable = false;
		DataWeaveEditor messageTransformerEditor = this.editor;
		// Stays disabled when there is no editor or no current inner editor, so redoable keeps its
		// false default.
		if (messageTransformerEditor != null && messageTransformerEditor.getCurrentEditor() != null) {
			redoable = messageTransformerEditor.getCurrentEditor().getViewer().getUndoManager().redoable();
		}
		return redoable;
	}

	@Override
	public void run() {
		DataWeaveEditor messageTransformerEditor = this.editor;
		if (messageTransformerEditor != null) {
			messageTransformerEditor.getCurrentEditor().getViewer().doOperation(ITextOperationTarget.REDO);
			messageTransformerEditor.refresh();
		}
	}

}
