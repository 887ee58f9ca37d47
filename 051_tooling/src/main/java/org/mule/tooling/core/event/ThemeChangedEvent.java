/*
 * Signals a theme change; it carries no data, so dispatch only calls onThemeChanged under the
 * theme-changed event type.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;


public class ThemeChangedEvent implements IEvent<IThemeChangedListener>{

    @Override
    public EventType<IThemeChangedListener> getAssociatedType() {
        return CoreEventTypes.ON_THEME_CHANGED;
    }

    @Override
    public void dispatch(IThemeChangedListener handler) {
        handler.onThemeChanged();
    }

}
