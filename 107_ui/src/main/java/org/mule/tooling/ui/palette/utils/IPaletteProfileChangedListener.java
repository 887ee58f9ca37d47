/*
 * Event-bus handler contract whose method receives the palette profile carried by a
 * profile-changed event.
 */
package org.mule.tooling.ui.palette.utils;

import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IPaletteProfileChangedListener extends IEventHandler {
	
	public void onPaletteProfileChanged(PaletteProfile profile);

}
