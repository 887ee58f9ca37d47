/*
 * An event-bus handler registered under ON_TABLE_CONTENT_CHANGE, notified through a no-argument
 * contentChange.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IErrorMappingsListChanged extends IEventHandler{

	public static final EventType<IErrorMappingsListChanged> ON_TABLE_CONTENT_CHANGE = EventType.id("ON_TABLE_CONTENT_CHANGE");
	
	public void contentChange();
	
}
