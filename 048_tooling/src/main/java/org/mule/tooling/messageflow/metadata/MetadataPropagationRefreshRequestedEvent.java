/*
 * An event-bus event that carries no data and signals that a metadata propagation refresh was
 * requested. getAssociatedType links it to ON_METADATA_PROPAGATION_REQUEST_REQUESTED, and dispatch
 * calls the handler's no-argument callback.
 */
package org.mule.tooling.messageflow.metadata;

import org.mule.tooling.messageflow.events.IMetadataPropagationRefreshRequestedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MetadataPropagationRefreshRequestedEvent implements IEvent<IMetadataPropagationRefreshRequestedListener> {

    @Override
    public EventType<IMetadataPropagationRefreshRequestedListener> getAssociatedType() {
        return PropagationEventTypes.ON_METADATA_PROPAGATION_REQUEST_REQUESTED;
    }

    @Override
    public void dispatch(IMetadataPropagationRefreshRequestedListener handler) {
        // The handler learns only that a refresh was asked for, with nothing about which component
        // asked.
        handler.onMetadataPropagationRefreshRequested();
    }

}
