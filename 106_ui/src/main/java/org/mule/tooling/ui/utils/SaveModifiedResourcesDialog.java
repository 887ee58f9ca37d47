/*
 * Lists the given dirty editors in a dialog and, if the user confirms with OK, saves each of them
 * in list order. open returns true after saving on OK and false for any other way of closing, in
 * which case nothing is saved.
 */
package org.mule.tooling.ui.utils;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ListDialog;
import org.mule.tooling.ui.jface.DirtyEditorsContentProvider;
import org.mule.tooling.ui.jface.DirtyEditorsLabelProvider;

public class SaveModifiedResourcesDialog {

	private static final String TITLE = "Save Modified Resources";
	private static final String MESSAGE = "Some modified resources must be saved before this operation. Do you want to save them?";
	private ListDialog dialog;

	public SaveModifiedResourcesDialog(Shell parent) {
		dialog = new ListDialog(parent);
		dialog.setTitle(TITLE);
		dialog.setMessage(MESSAGE);
	}

	public boolean open(Shell parent, List<IEditorPart> dirtyEditors) {
		dialog.setContentProvider(new DirtyEditorsContentProvider());
		dialog.setLabelProvider(new DirtyEditorsLabelProvider());
		dialog.setInput(dirtyEditors);
		int open = dialog.open();
		if (open == Window.OK) {
			for (IEditorPart editorPart : dirtyEditors) {
				// Each save gets a progress monitor that ignores every report and never reports
				// cancellation, so no progress is shown and a save cannot be cancelled from here.
				editorPart.doSave(new IProgressMonitor() {

					@Override
					public void worked(int work) {
					}

					@Override
					public void subTask(String name) {
					}

					@Override
					public void setTaskName(String name) {
					}

					@Override
					public void setCanceled(boolean value) {
					}

					@Override
					public boolean isCanceled() {
						return false;
					}

					@Override
					public void internalWorked(double work) {
					}

					@Override
					public void done() {
					}

					@Override
					public void beginTask(String name, int totalWork) {
					}
				});
			}
			return true;
		}
		return false;
	}
}
