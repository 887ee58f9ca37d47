package org.mule.tooling.ui.modules.core.metadata.events;

import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Events representing the finalization of a round of metadata propagation.
 * This event carries the {@link PropagationInfo} with the propagation result
 */
public final class MetadataPropagationEvent implements IEvent<IMetadataPropagationFinishedListener> {

    private final PropagationInfo result;

    public MetadataPropagationEvent(PropagationInfo result) {
        this.result = result;
    }

    @Override
    public EventType<IMetadataPropagationFinishedListener> getAssociatedType() {
        // Only listeners registered under this event type receive it.
        return PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED;
    }
    
    @Override
    public void dispatch(IMetadataPropagationFinishedListener handler) {
        // Every listener receives the same PropagationInfo instance that was passed to the
        // constructor.
        handler.onMetadataPropagationFinished(result);
    }

}
