package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IErrorMappingDeletedListener extends IEventHandler{

	/**
	 * Handlers registered under this id get removed with the mapping that was just taken out of
	 * the table.
	 */
	public static final EventType<IErrorMappingDeletedListener> ON_ERROR_MAPPING_DELETED = EventType.id("ON_ERROR_MAPPING_DELETED");
	
	/**
	 * Called when a Mapping is deleted from the table
	 * @param errorMapping the error mapping deleted
	 */
	public void removed(ErrorMapping errorMapping);
	
}
