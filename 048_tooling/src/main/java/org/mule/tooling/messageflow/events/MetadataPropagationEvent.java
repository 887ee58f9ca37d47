/*
 * Immutable event carrying the PropagationInfo of a finished metadata propagation. Its type key
 * ON_METADATA_PROPAGATION_FINISHED routes it to IMetadataPropagationFinishedListener handlers, and
 * dispatch passes the result through unchanged.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public final class MetadataPropagationEvent implements IEvent<IMetadataPropagationFinishedListener> {

    private final PropagationInfo result;

    public MetadataPropagationEvent(PropagationInfo result) {
        this.result = result;
    }

    public EventType<IMetadataPropagationFinishedListener> getAssociatedType() {
        return PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED;
    }

    @Override
    public void dispatch(IMetadataPropagationFinishedListener handler) {
        handler.onMetadataPropagationFinished(result);
    }
}
