/*
 * Declares a handler that receives the removed DynamicRow, with the typed event id it is
 * registered under.
 */
package org.mule.tooling.ui.widgets.dynamic.table.events;

import org.mule.tooling.ui.widgets.dynamic.table.DynamicRow;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ITableRowDeletedListener extends IEventHandler {
	/**
	 * The id string is ON_TABLE_CONTENT_REMOVED, not the constant name.
	 */
	public final static EventType<ITableRowDeletedListener> ON_TABLE_ROW_DELETED = EventType.<ITableRowDeletedListener>id("ON_TABLE_CONTENT_REMOVED");
	void removed(DynamicRow row);
}
