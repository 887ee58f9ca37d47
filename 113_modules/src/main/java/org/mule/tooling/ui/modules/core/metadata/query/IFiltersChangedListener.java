/*
 * Event-bus handler told when a filter row is deleted by id or added.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IFiltersChangedListener extends IEventHandler {

	public void onDeleteFilter(String id);

	public void onAddFilter();

}
