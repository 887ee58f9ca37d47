/*
 * Declares a payload-free handler for a change in the table's selected type, with its own typed
 * event id.
 */
package org.mule.tooling.ui.widgets.dynamic.table.events;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IContentTypeSelectionChanged extends IEventHandler {
	/**
	 * The id string matches the constant name.
	 */
	public static EventType<IContentTypeSelectionChanged> ON_TABLE_SELECTION_TYPE_CHANGED = EventType.<IContentTypeSelectionChanged>id("ON_TABLE_SELECTION_TYPE_CHANGED");
    void selectionChange();

}
