/*
 * Event-bus event that carries a list of disposed draw2d figures and, when dispatched, hands that
 * list to the given IFigureDisposedListener.
 */
package org.mule.tooling.css.events;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Event to notify the IFigureDisposedListener listeners of disposed figures
 */
public class FigureDisposedEvent implements IEvent<IFigureDisposedListener> {
	/**
	 * Stored as passed in, not copied, so listeners see the caller's list itself.
	 */
	private List<IFigure> figures;

	public FigureDisposedEvent(List<IFigure> figure){
	    this.figures = figure;
	}

	public EventType<IFigureDisposedListener> getAssociatedType() {
		return CssEventTypes.ON_FIGURE_DISPOSED;
	}

	@Override
	public void dispatch(IFigureDisposedListener handler) {
		handler.onIFigureDisposed(figures);
	}
}
