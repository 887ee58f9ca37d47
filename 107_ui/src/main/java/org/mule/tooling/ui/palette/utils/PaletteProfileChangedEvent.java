/*
 * Event-bus event that stores one palette profile at construction and passes it to a listener's
 * callback when dispatched.
 */
package org.mule.tooling.ui.palette.utils;

import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PaletteProfileChangedEvent implements IEvent<IPaletteProfileChangedListener> {
	
	private PaletteProfile paletteProfile;
	
	public PaletteProfileChangedEvent(PaletteProfile paletteProfile) {
		super();
		this.paletteProfile = paletteProfile;
	}

	@Override
	public EventType<IPaletteProfileChangedListener> getAssociatedType() {
		// Ties the event to the profile-changed type, whose generic parameter matches this event's
		// listener interface.
		return PaletteEventTypes.ON_PALETTE_PROFILE_CHANGED;
	}

	@Override
	public void dispatch(IPaletteProfileChangedListener handler) {
		// Forwards the stored profile unchanged, null included if the constructor received null.
		handler.onPaletteProfileChanged(paletteProfile);
	}

}
