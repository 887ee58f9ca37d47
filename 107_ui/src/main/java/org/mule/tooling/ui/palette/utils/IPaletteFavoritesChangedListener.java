/*
 * Receives a callback whenever a favorites-changed event is dispatched to it.
 */
package org.mule.tooling.ui.palette.utils;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPaletteFavoritesChangedListener extends IEventHandler {
    void onPaletteFavoritesChanged();
}
