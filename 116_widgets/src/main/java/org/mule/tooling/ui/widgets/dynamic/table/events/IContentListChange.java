/*
 * Declares a table content-change handler for the event bus: one no-argument callback plus the
 * typed event id for it.
 */
package org.mule.tooling.ui.widgets.dynamic.table.events;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IContentListChange extends IEventHandler {
	public static EventType<IContentListChange> ON_TABLE_CONTENT_CHANGE = EventType.<IContentListChange>id("ON_TABLE_CONTENT_CHANGE");
    void contentChange();

}
