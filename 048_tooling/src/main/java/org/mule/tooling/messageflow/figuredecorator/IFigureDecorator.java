/*
 * Supplies overlay icons for a figure at a given decoration position.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.List;

public interface IFigureDecorator {

	OverlayIcon getOverlay(FigureDecoratorPosition pos);

	List<OverlayIcon> getOverlayList(FigureDecoratorPosition pos);

}
