/*
 * Announces that a flow was updated from its source. The event holds no state, so dispatch just
 * calls onFlowUpdatedFromSource on the handler it is given.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class UpdateFlowFromSourceEvent implements IEvent<IUpdateMuleFlowFromSourceListener> {

    public UpdateFlowFromSourceEvent() {
    }

    @Override
    public EventType<IUpdateMuleFlowFromSourceListener> getAssociatedType() {
        return CoreEventTypes.ON_FLOW_UPDATED_FROM_SOURCE;
    }

    @Override
    public void dispatch(IUpdateMuleFlowFromSourceListener handler) {
        handler.onFlowUpdatedFromSource();
    }

}
