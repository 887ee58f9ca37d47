/*
 * Grid layer that paints its grid only while enabled and draws nothing otherwise.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gef.editparts.GridLayer;

public class InvisibleGridLayer extends GridLayer {
	@Override
	protected void paintFigure(Graphics graphics) {
		if (isEnabled())
			super.paintFigure(graphics);
	}
}
