/*
 * An event-bus handler registered under ON_ERROR_MAPPING_CHANGE. contentChange carries no
 * arguments, so it only signals that a change happened.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IErrorMappingChangedListener extends IEventHandler{

	public static final EventType<IErrorMappingChangedListener> ON_ERROR_MAPPING_CHANGE = EventType.id("ON_ERROR_MAPPING_CHANGE");
	
	public void contentChange();
	
}
