/*
 * Carries the message flow entity whose metadata propagation is starting. getAssociatedType ties
 * the event to the ON_METADATA_PROPAGATION_STARTED type, and dispatch hands the stored entity to
 * each listener's onPropagationStarted.
 */
package org.mule.tooling.ui.modules.core.metadata.events;

import org.mule.tooling.messageflow.events.IMetadataPropagationStartedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Event sent when metadata propagation starts for a message flow entity
 */
public class MetadataPropagationStartedEvent implements IEvent<IMetadataPropagationStartedListener> {

    private MessageFlowEntity messageFlowEntity;

    public MetadataPropagationStartedEvent(MessageFlowEntity messageFlowEntity) {
        this.messageFlowEntity = messageFlowEntity;
    }

    @Override
    public EventType<IMetadataPropagationStartedListener> getAssociatedType() {
        return PropagationEventTypes.ON_METADATA_PROPAGATION_STARTED;
    }

    @Override
    public void dispatch(IMetadataPropagationStartedListener handler) {
        handler.onPropagationStarted(messageFlowEntity);
    }

}
