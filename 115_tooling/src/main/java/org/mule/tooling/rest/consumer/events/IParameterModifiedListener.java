package org.mule.tooling.rest.consumer.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Told on the editor's event bus when a parameter row of a request or response builder changes.
 */
public interface IParameterModifiedListener extends IEventHandler
{

    void onParameterModified();
}
