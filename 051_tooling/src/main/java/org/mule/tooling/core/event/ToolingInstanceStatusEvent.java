/*
 * Signals a change in tooling instance status without carrying any data. dispatch calls
 * onToolingInstanceStatusChange under ON_TOOLING_INSTANCE_STATUS_CHANGE.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ToolingInstanceStatusEvent implements IEvent<IToolingInstanceStatusChangeListener> {

    @Override
    public EventType<IToolingInstanceStatusChangeListener> getAssociatedType() {
        return CoreEventTypes.ON_TOOLING_INSTANCE_STATUS_CHANGE;
    }

    @Override
    public void dispatch(IToolingInstanceStatusChangeListener handler) {
        handler.onToolingInstanceStatusChange();
    }

}
