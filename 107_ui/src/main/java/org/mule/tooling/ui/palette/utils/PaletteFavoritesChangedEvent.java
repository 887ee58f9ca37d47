/*
 * Carries no data. It signals that palette favorites changed, is keyed by
 * ON_PALETTE_FAVORITES_CHANGED, and dispatching it calls the handler's onPaletteFavoritesChanged.
 */
package org.mule.tooling.ui.palette.utils;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PaletteFavoritesChangedEvent implements IEvent<IPaletteFavoritesChangedListener> {

    @Override
    public EventType<IPaletteFavoritesChangedListener> getAssociatedType() {
        return PaletteEventTypes.ON_PALETTE_FAVORITES_CHANGED;
    }

    @Override
    public void dispatch(IPaletteFavoritesChangedListener handler) {
        handler.onPaletteFavoritesChanged();
    }
}
