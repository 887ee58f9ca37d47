/*
 * Merges the overlays of several decorators: for a given position it asks each wrapped decorator
 * in list order, then wraps the collected overlays into one OverlayIcon.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.ArrayList;
import java.util.List;

public class CompositeFigureDecorator implements IFigureDecorator {

	private final List<IFigureDecorator> decorators;

	public CompositeFigureDecorator(List<IFigureDecorator> decorators) {
		this.decorators = decorators;
	}

	@Override
	public OverlayIcon getOverlay(FigureDecoratorPosition pos) {
		return getCompositeOverlay(getOverlayList(pos));
	}

	@Override
	public List<OverlayIcon> getOverlayList(FigureDecoratorPosition pos) {
		ArrayList<OverlayIcon> overlays = new ArrayList<OverlayIcon>();
		for (IFigureDecorator deco : this.decorators) {
			// Null overlays are added too, and the OverlayIcon collection constructor drops them.
			overlays.add(deco.getOverlay(pos));
		}
		return overlays;
	}

	private OverlayIcon getCompositeOverlay(List<OverlayIcon> overlays) {
		return new OverlayIcon(overlays);

	}

	
}
