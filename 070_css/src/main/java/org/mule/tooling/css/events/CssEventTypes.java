package org.mule.tooling.css.events;

import org.mule.tooling.utils.eventbus.EventType;

/**
 * Auxiliary class that contains the Css Events
 */
public class CssEventTypes {

	/**
	 * Shared by FigureDisposedEvent and the listener registered in StudioCSSSWTEngineImpl.
	 */
	public static final EventType<IFigureDisposedListener> ON_FIGURE_DISPOSED = EventType.<IFigureDisposedListener> id("ON_FIGURE_DISPOSED");
	
}
