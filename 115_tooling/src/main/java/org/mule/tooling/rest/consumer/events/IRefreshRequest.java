package org.mule.tooling.rest.consumer.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Told on the editor's event bus when a parameter row asks the editors around it to refresh.
 */
public interface IRefreshRequest extends IEventHandler
{

    void refreshRequested();
}
