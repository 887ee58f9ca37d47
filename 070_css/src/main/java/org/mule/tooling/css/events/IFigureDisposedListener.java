package org.mule.tooling.css.events;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Listener used to know when figures are being disposed.
 */
public interface IFigureDisposedListener extends IEventHandler {
	/**
	 * Receives all figures of one event in a single call.
	 */
	public void onIFigureDisposed(List<IFigure> figure);
}
