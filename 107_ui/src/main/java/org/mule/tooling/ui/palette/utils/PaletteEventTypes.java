/*
 * Event type keys for the palette event bus, one for favorites changes and one for profile
 * changes, each typed by its listener interface.
 */
package org.mule.tooling.ui.palette.utils;

import org.mule.tooling.utils.eventbus.EventType;

public interface PaletteEventTypes {
    EventType<IPaletteFavoritesChangedListener> ON_PALETTE_FAVORITES_CHANGED = EventType.id("ON_PALETTE_FAVORITES_CHANGED");
    EventType<IPaletteProfileChangedListener> ON_PALETTE_PROFILE_CHANGED = EventType.id("ON_PALETTE_PROFILE_CHANGED");
}
