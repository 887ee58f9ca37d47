package org.mule.tooling.rest.consumer.events;

import org.mule.tooling.rest.consumer.editor.builders.parameters.ParameterComposite;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Told on the editor's event bus when a parameter row asks to be removed from its builder.
 */
public interface IParameterRemovedListener extends IEventHandler
{

    void onParameterRemoved(ParameterComposite parameter);
}
