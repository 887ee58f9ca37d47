/*
 * Supplies a GEF move handle for a selected part, drawn with a selection border in the given
 * color, transparent, and showing the four-way move cursor.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;
import org.eclipse.swt.graphics.Color;

public class MuleSelectionHandle extends MoveHandle {

	public MuleSelectionHandle(GraphicalEditPart owner, Color selectionColor) {
		super(owner);
		setBorder(new MuleSelectionBorder(selectionColor));
	}

	protected void initialize() {
		setOpaque(false);
		setCursor(Cursors.SIZEALL);
	}

}
