package org.mule.tooling.messageflow.action;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action is used to paste a flow element into a odd place
 * (always the same place)
 *
 */
public class PasteActionToTheEnd extends PasteAction {
	
	/**
	 * Assign an ID to the action to be able to execute it
	 */
	public static final String PASTE_ACTION_TO_THE_END_ID = "Paste action to the end";

	/**
	 * Constructor of a paste actions.
	 * 
	 * @param editor
	 */
	public PasteActionToTheEnd(IWorkbenchPart editor) {
		super(editor);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	/**
	 * Get the location where the paste will be pasted. The action is always
	 * executed in the same location
	 * 
	 * @param container
	 * @return
	 */
	@Override
	protected Point getPasteLocation(GraphicalEditPart container) {
		// A fixed point far past any ordinary diagram extent, so the paste position is the same
		// wherever the cursor is.
		Point result = new Point(100000, 100000);
		return result;
	}

	@Override
	protected void init() {
		super.init();
		// A separate id lets this action be registered next to the plain paste action, which keeps
		// the standard paste id.
		setId(PASTE_ACTION_TO_THE_END_ID);
	}
}
