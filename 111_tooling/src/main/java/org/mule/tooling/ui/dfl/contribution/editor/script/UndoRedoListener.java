/*
 * Keeps the undo and redo contribution items current. After each document change it schedules an
 * update of both items, so their state follows the new undo history.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Display;

public class UndoRedoListener implements IDocumentListener {

	private IContributionItem undoItem;
	private IContributionItem redoItem;

	public UndoRedoListener(IContributionItem undoItem, IContributionItem redoItem) {
		this.undoItem = undoItem;
		this.redoItem = redoItem;
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		// Nothing is scheduled unless both items are present.
		if (undoItem != null && redoItem != null) {
			// The update is queued to run after the current change finishes. The
			// Display.getCurrent() call needs the change event to arrive on the UI thread.
			Display.getCurrent().asyncExec(() -> {
				this.undoItem.update();
				this.redoItem.update();
			});
		}
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// Nothing to do
	}

}
