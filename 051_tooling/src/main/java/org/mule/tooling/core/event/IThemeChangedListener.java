/*
 * Event-bus handler with a single no-argument callback for theme changes.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IThemeChangedListener extends IEventHandler{

	void onThemeChanged();
}
