package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Stateless event with no fields that, on dispatch, simply calls onOutputLiveDataUpdated on the
 * handler, keyed by ON_OUTPUT_LIVE_DATA_UPDATED.
 */
public class OutputLiveDataUpdatedEvent implements IEvent<IOutputLiveDataUpdated> {

    public EventType<IOutputLiveDataUpdated> getAssociatedType() {
        return MessageTransformerEventTypes.ON_OUTPUT_LIVE_DATA_UPDATED;
    }

    @Override
    public void dispatch(IOutputLiveDataUpdated handler) {
        // No data is carried, so handlers must read any updated output from elsewhere.
        handler.onOutputLiveDataUpdated();
    }
}
