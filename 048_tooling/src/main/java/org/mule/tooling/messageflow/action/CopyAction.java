/*
 * Copies the entity edit parts currently selected in the message flow editor's graphical viewer to
 * the GEF default clipboard, under the workbench's standard copy id so the global Copy command
 * reaches it. Both enablement and run read the selection fresh from the viewer each time instead
 * of using stored state.
 */
package org.mule.tooling.messageflow.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;

public class CopyAction extends WorkbenchPartAction {

	/**
	 * Label
	 */
	private static final String COPY_ACTION_LABEL = "Copy";

	/**
	 * Edit parts
	 */
	private List<EntityEditPart<?>> editPartsToBeCopied;

	/**
	 * Copy action
	 * 
	 * @param part
	 */
	public CopyAction(IWorkbenchPart part) {
		super(part);
		setId(ActionFactory.COPY.getId());
		setText(COPY_ACTION_LABEL);
	}

	@Override
	protected boolean calculateEnabled() {
		// The part passed to the constructor must be a MessageFlowEditor, or this cast throws
		// ClassCastException.
		GraphicalViewer viewer = ((MessageFlowEditor) this.getWorkbenchPart())
				.getViewer();
		if (viewer == null) {
			return false;
		}
		List<EntityEditPart<?>> entityEditParts = viewer.getSelectedEditParts();
		// Any non-null selection list enables the action; its size is not checked here.
		if (entityEditParts != null) {
			return true;
		} else
			return false;
	}

	@Override
	public void dispose() {
		setEditPartsToBeCopied(null);
	}

	@Override
	public void run() {
		List<EntityEditPart<?>> entityEditParts = ((MessageFlowEditor) this
				.getWorkbenchPart()).getViewer().getSelectedEditParts();
		// The selection is put into a new ArrayList, so the clipboard holds its own list rather
		// than the one the viewer returned.
		Clipboard.getDefault().setContents(new ArrayList<>(entityEditParts));
	}

	/**
	 * @return the editPartsToBeCopied
	 */
	public List<EntityEditPart<?>> getEditPartsToBeCopied() {
		return editPartsToBeCopied;
	}

	/**
	 * @param editPartsToBeCopied
	 *            the editPartsToBeCopied to set
	 */
	public void setEditPartsToBeCopied(
			List<EntityEditPart<?>> editPartsToBeCopied) {
		this.editPartsToBeCopied = editPartsToBeCopied;
	}

	/**
	 * Returns the same field as getEditPartsToBeCopied; run never writes it, so it holds only what
	 * setEditPartsToBeCopied last set, and null after dispose.
	 */
	public List<EntityEditPart<?>> retrieveEditPartsToBePasted() {

		return editPartsToBeCopied;
	}
}
